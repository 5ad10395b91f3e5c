/*
 * Sends the JSONObject from setParams as the body of a request to API_REPUTATION_REMOVE with
 * method code 11; nothing is added to the URL, and completed logs the full response before
 * returning true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqReputationRemove extends BaseRequestWithVolley {

    private static final String TAG = ReqReputationRemove.class.getSimpleName();

    private JSONObject params;

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_REPUTATION_REMOVE;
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
