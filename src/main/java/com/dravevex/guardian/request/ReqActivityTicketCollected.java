/*
 * Builds a GET request for collected activity tickets, filtered by status, limit and skip, which
 * are sent as "/name/value" path segments. getUrl joins the endpoint constant with the suffix from
 * getRestfulParams, building the suffix once for the log line and once for the return value.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqActivityTicketCollected extends BaseRequestWithVolley {

    private static final String TAG = ReqActivityTicketCollected.class.getSimpleName();

    private String status;
    private String limit;
    private String skip;


    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG,"URL:" + ApiConstant.API_ACTIVITY_TICKET_COLLECTED + getRestfulParams());
        return ApiConstant.API_ACTIVITY_TICKET_COLLECTED + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    private String getRestfulParams() {
        StringBuilder params = new StringBuilder();
        // Only non-null values are appended, always in the order status, limit, skip whatever
        // order the setters ran in; for example, status 1 and limit 10 give "/status/1/limit/10",
        // and with nothing set the bare endpoint is used.
        if(status != null) {
            params.append("/").append("status").append("/").append(status);
        }
        if(limit != null) {
            params.append("/").append("limit").append("/").append(limit);
        }
        if(skip != null) {
            params.append("/").append("skip").append("/").append(skip);
        }
        return params.toString();
    }

}
