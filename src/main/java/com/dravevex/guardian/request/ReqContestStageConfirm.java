/*
 * Sends a stage confirmation as a JSON body to a fixed endpoint. The path parameter builder adds
 * nothing, so the URL is always the bare constant. The JSON object is logged when it is set, and
 * the response is only logged and reported as handled.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqContestStageConfirm extends BaseRequestWithVolley {

    private static final String TAG = ReqContestStageConfirm.class.getSimpleName();

    private JSONObject params;

    /**
     * The object is logged here at set time, not when the request is sent, so later changes to it
     * are not reflected in this log line.
     */
    public void setParams(JSONObject params) {
        Log.d(TAG, "params = " + params);
        this.params = params;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_CONTEST_STAGE_CONFIRM + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return 11;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    @Override
    protected JSONObject getJsonParams() {
        // Returns the stored object as is, and it is null until setParams is called.
        return params;
    }

    /**
     * Always returns an empty string, because nothing is appended before toString.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        return paramsBuilder.toString();
    }
}
