/*
 * Sends a caller-supplied JSONObject as the body of a request to API_REPUTATION_SAVE with method
 * code 11; the URL is the bare constant, and completed logs the response body and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqReputationSave extends BaseRequestWithVolley {

    private static final String TAG = ReqReputationSave.class.getSimpleName();

    private JSONObject params;

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_REPUTATION_SAVE;
        Log.d(TAG, "URL:" + API);
        return API;
    }

    @Override
    protected int getMethod() {
        return 11;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    @Override
    protected JSONObject getJsonParams() {
        return params;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

}
