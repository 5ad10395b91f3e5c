/*
 * Sends a POST for one coupon's details. The coupon id goes in the path as "/id/value" rather than
 * in a body. The id is appended only when it is set, so with no id the URL is the bare endpoint.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqCouponDetail extends BaseRequestWithVolley {

    private static final String TAG = ReqCouponDetail.class.getSimpleName();

    private String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    protected String getUrl() {
        // The parameter string is built twice, once for the log and once for the return value.
        // Both builds read the same field, so they give the same text.
        Log.d(TAG, "URL:" + ApiConstant.API_COUPON_DETAIL + getRestfulParams());
        return ApiConstant.API_COUPON_DETAIL + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    /**
     * For example, id "abc" yields "/id/abc". The value is appended unencoded.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        if (id != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("id");
            paramsBuilder.append("/");
            paramsBuilder.append(id);
        }

        return paramsBuilder.toString();
    }
}
