/*
 * Sends a POST to the coupon-transfer endpoint with a single form field, "couponId", taken from
 * the setter. The URL is the bare constant, with no path parameters.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqCouponTransfer extends BaseRequestWithVolley {

    private static final String TAG = ReqCouponTransfer.class.getSimpleName();

    private String couponId;

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_COUPON_TRANSFER);
        return ApiConstant.API_COUPON_TRANSFER;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    /**
     * The map is rebuilt on every call from the current field. The form key is camelCase
     * "couponId", unlike the snake_case path keys used elsewhere.
     */
    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("couponId", couponId);

        return params;
    }
}
