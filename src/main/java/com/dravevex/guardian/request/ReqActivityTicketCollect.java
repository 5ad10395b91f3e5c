/*
 * Builds a request that sends a caller-supplied JSON object to the ticket collection endpoint,
 * using the endpoint constant as the whole URL with no path parameters. getJsonParams returns
 * whatever setParams last stored, or null if setParams was never called, and the response hook
 * only logs and reports true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqActivityTicketCollect extends BaseRequestWithVolley{

    private static final String TAG = ReqActivityTicketCollect.class.getSimpleName();

    private JSONObject params;

    public void setParams(JSONObject params) {
        this.params = params;
    }

    @Override
    protected String getUrl() {
        String api = ApiConstant.API_ACTIVITY_TICKET_COLLECT;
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

}
