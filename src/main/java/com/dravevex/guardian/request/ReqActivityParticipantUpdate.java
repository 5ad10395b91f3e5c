/*
 * Builds a request that sends a caller-supplied JSON object to the activity participant update
 * endpoint. getJsonParams hands back the object setParams last stored, or null if setParams was
 * never called. The URL is just the endpoint constant, since getRestfulParams always yields an
 * empty string, and the response hook only logs the body and reports true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqActivityParticipantUpdate extends BaseRequestWithVolley {

    private static final String TAG = ReqActivityParticipantUpdate.class.getSimpleName();

    private JSONObject params;

    public void setParams(JSONObject params) {
        this.params = params;
    }

    @Override
    protected String getUrl() {
        String api = ApiConstant.API_PROMOTE_ACTIVITY_PARTICIPANT_UPDATE + getRestfulParams();
        Log.d(TAG, "URL:" + api);
        return api;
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
        return params;
    }

    private String getRestfulParams() {
        StringBuilder params = new StringBuilder();
        return params.toString();
    }

}
