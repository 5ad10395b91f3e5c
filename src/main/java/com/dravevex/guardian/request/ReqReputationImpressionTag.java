/*
 * Sends the JSONObject given to setParams as the JSON body of a request to
 * API_REPUTATION_IMPRESSION_TAG, using method code 11 rather than the 0 of the path-only requests
 * here. completed logs the whole response and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqReputationImpressionTag extends BaseRequestWithVolley {

    private static final String TAG = ReqReputationImpressionTag.class.getSimpleName();

    private JSONObject params;

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_REPUTATION_IMPRESSION_TAG;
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
