/*
 * Describes a GET to the order-verify endpoint that checks a payment by order id and trade number,
 * both given through setters. getUrl builds the query part by passing each value to
 * NetworkUtils.setRestfulParam on a shared StringBuilder, then appends the result to the endpoint
 * constant. completed logs the reply and returns true for any response.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.NetworkUtils;

/**
 * 验证第三方支付是否成功
 *
 */
public class ReqAccountOrderVerify extends BaseRequestWithVolley {
    private final static String TAG = ReqAccountOrderVerify.class.getSimpleName();

    private String orderId;
    private String tradeNo;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    @Override
    protected String getUrl() {
        String resultURL =  ApiConstant.API_ACCOUNT_ORDER_VERIFY + getRestfulParams();
        Log.d(TAG, "URL:" + resultURL);
        return resultURL;
    }

    @Override
    protected int getMethod() {
        return com.android.volley.Request.Method.GET;
    }

    @Override
    protected boolean completed(String result) {
        Log.d(TAG, "response = " + result);
        // The response is only logged. Every result is reported as successful.
        return true;
    }

    private String getRestfulParams() {
        StringBuilder restfulBuilder = new StringBuilder();

        // The order of these calls fixes the order of the two parameters in the URL: orderId is
        // always written before tradeNo.
        NetworkUtils.setRestfulParam(restfulBuilder, "orderId", orderId);
        NetworkUtils.setRestfulParam(restfulBuilder, "tradeNo", tradeNo);

        return restfulBuilder.toString();
    }
}
