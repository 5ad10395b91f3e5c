/*
 * Sends a child-deletion request whose content is a caller-supplied JSON object. setParams stores
 * the object and getJsonParams hands it to the base class. The URL is API_PROFILE_CHILD_DELETE
 * plus a suffix that getRestfulParams returns as an empty string. completed logs the reply and
 * returns true for any body.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqChildDelete extends BaseRequestWithVolley {
    private static final String TAG = ReqChildDelete.class.getSimpleName();

    private JSONObject params;

    public void setParams(JSONObject params) {
        // Logs the object before storing it. A null argument logs as "params = null", and
        // getJsonParams then returns null.
        Log.d(TAG, "params = " + params);
        this.params = params;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_PROFILE_CHILD_DELETE + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return 11;
    }

    @Override
    protected boolean completed(String responseString) {
        Log.d(TAG, "response = " + responseString);
        return true;
    }

    @Override
    protected JSONObject getJsonParams() {
        return params;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        return paramsBuilder.toString();
    }
}
