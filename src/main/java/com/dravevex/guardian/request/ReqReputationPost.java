/*
 * Posts a caller-built JSONObject as the body of a request to API_REPUTATION_POST with method code
 * 11; the URL has no path parameters, and completed logs the whole response and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqReputationPost extends BaseRequestWithVolley {

    private static final String TAG = ReqReputationPost.class.getSimpleName();

    private JSONObject params;

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_REPUTATION_POST;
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
