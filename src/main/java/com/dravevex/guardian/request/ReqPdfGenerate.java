/*
 * Sends a PDF generation request to the fixed API_PDF_GENERATE URL with a JSON body built from
 * type, targetId and forceUpdate. The setters fill the fields, getJsonParams reads them when the
 * body is built, and completed logs the reply and reports success.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqPdfGenerate extends BaseRequestWithVolley {
    private static final String TAG = ReqPdfGenerate.class.getSimpleName();

    private String type;
    private String targetId;
    /**
     * Boxed so that null can be told apart from false: null leaves the key out of the body.
     */
    private Boolean forceUpdate;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_PDF_GENERATE;
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return 11;
    }

    /**
     * Only non-null fields become keys, so an unset field is omitted rather than sent as null. If
     * a put throws JSONException, the trace is printed and the partly filled object is still
     * returned.
     */
    @Override
    protected JSONObject getJsonParams() {
        JSONObject params = new JSONObject();
        try {
            if (type != null) {
                params.put("type", type);
            }
            if (targetId != null) {
                params.put("targetId", targetId);
            }
            if (forceUpdate != null) {
                params.put("forceUpdate", forceUpdate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "params:" + params);
        return params;
    }

    @Override
    protected boolean completed(String jsonString) {
        Log.d(TAG, "response = " + jsonString);
        return true;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setForceUpdate(Boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
