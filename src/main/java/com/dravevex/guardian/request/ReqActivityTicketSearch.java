/*
 * Builds a GET request that searches activity tickets by activity, order, owner and status. Each
 * filter is sent as a snake_case "/name/value" path segment when set. The setters store the
 * filters, and getUrl appends the suffix from getRestfulParams to the endpoint constant. With
 * nothing set, the bare endpoint is requested.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqActivityTicketSearch extends BaseRequestWithVolley {

    private static final String TAG = ReqActivityTicketSearch.class.getSimpleName();

    private String activityId;
    private String orderId;
    private String ownerId;
    private String status;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_ACTIVITY_TICKET_SEARCH + getRestfulParams());
        return ApiConstant.API_ACTIVITY_TICKET_SEARCH + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    private String getRestfulParams() {
        StringBuilder params = new StringBuilder();
        // Filters are skipped only when null and always appear in this order; for example, owner
        // "u7" and status "2" give "/owner_id/u7/status/2". Values go in unencoded, so each must
        // be a single path segment without "/".
        if(activityId != null) {
            params.append("/").append("activity_id").append("/").append(activityId);
        }
        if(orderId != null) {
            params.append("/").append("order_id").append("/").append(orderId);
        }
        if(ownerId != null) {
            params.append("/").append("owner_id").append("/").append(ownerId);
        }
        if(status != null) {
            params.append("/").append("status").append("/").append(status);
        }
        return params.toString();
    }

}
