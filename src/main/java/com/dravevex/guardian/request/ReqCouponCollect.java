/*
 * Sends a POST to the coupon-collect endpoint with a single form field, "id", taken from the
 * setter. The URL carries no path parameters.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqCouponCollect extends BaseRequestWithVolley {

    private static final String TAG = ReqCouponCollect.class.getSimpleName();

    private String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_COUPON_COLLECT);
        return ApiConstant.API_COUPON_COLLECT;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    /**
     * A new map is built on every call. If setId was never called, the "id" entry holds null,
     * which HashMap accepts.
     */
    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);

        return params;
    }
}
