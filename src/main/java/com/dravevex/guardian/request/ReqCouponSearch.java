/*
 * Builds a GET coupon search whose path holds optional limit, status, owner_id, sort and skip
 * segments, each written only when its field is non-null. Plain void setters fill the fields.
 * Unlike the contest search, no default sort is added. The response is only logged and reported as
 * handled.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqCouponSearch extends BaseRequestWithVolley {

    private static final String TAG = ReqCouponSearch.class.getSimpleName();

    private String ownerId;
    private String status;
    private String limit;
    private String skip;
    private String sort;

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    @Override
    protected String getUrl() {
        // The path is built twice, once for logging and once for the return value, and both builds
        // produce the same string from the same fields.
        Log.d(TAG, "URL:" + ApiConstant.API_COUPON_SEARCH + getRestfulParams());
        return ApiConstant.API_COUPON_SEARCH + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    /**
     * Segments are written in the order limit, status, owner_id, sort, skip, which differs from
     * the setter order. For example, ownerId "u1", limit "10" and skip "0" produce
     * "/limit/10/owner_id/u1/skip/0". Empty strings still emit their keys, and values are not
     * URL-encoded.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        if (limit != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("limit");
            paramsBuilder.append("/");
            paramsBuilder.append(limit);
        }

        if (status != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("status");
            paramsBuilder.append("/");
            paramsBuilder.append(status);
        }

        if (ownerId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("owner_id");
            paramsBuilder.append("/");
            paramsBuilder.append(ownerId);
        }

        if (sort != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("sort");
            paramsBuilder.append("/");
            paramsBuilder.append(sort);
        }

        if (skip != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("skip");
            paramsBuilder.append("/");
            paramsBuilder.append(skip);
        }

        return paramsBuilder.toString();
    }
}
