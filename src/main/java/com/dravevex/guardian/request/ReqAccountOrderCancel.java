/*
 * Describes a POST to the order-cancel endpoint that carries the order id as the single form
 * parameter "_id". getUrl returns the endpoint constant unchanged, and completed accepts any
 * response. setOrderId should be called before getServiceParams runs. If it is not, "_id" is
 * stored with a null value.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * 取消订单
 *
 */
public class ReqAccountOrderCancel extends BaseRequestWithVolley {
    private final static String TAG = ReqAccountOrderCancel.class.getSimpleName();

    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_ACCOUNT_ORDER_CANCEL);
        return ApiConstant.API_ACCOUNT_ORDER_CANCEL;
    }

    @Override
    protected int getMethod() {
        return com.android.volley.Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<>();

        params.put("_id", orderId);

        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    @Override
    protected boolean completed(String result) {
        Log.d(TAG, "response = " + result);
        // Logs the raw response and returns true for every result, without parsing it.
        return true;
    }
}
