/*
 * Describes a request to the order-pay endpoint whose payload is the JSONObject handed to
 * setParams and returned by getJsonParams. getUrl appends the output of getRestfulParams to the
 * endpoint constant. Because that output is always empty, the URL is the bare constant. setParams
 * must be called before getJsonParams.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqAccountOrderPay extends BaseRequestWithVolley {
    private final static String TAG = ReqAccountOrderPay.class.getSimpleName();

    private JSONObject params;

    public void setParams(JSONObject params) {
        this.params = params;
    }

    @Override
    protected String getUrl() {
        String resultURL =  ApiConstant.API_ACCOUNT_ORDER_PAY + getRestfulParams();
        Log.d(TAG, "URL:" + resultURL);
        return resultURL;
    }

    @Override
    protected int getMethod() {
        return 11;
    }

    @Override
    protected boolean completed(String result) {
        Log.d(TAG, "response = " + result);
        return true;
    }

    @Override
    protected JSONObject getJsonParams() {
        // The logging call dereferences params, so a params value that was never set throws a
        // NullPointerException here.
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    /**
     * The builder is never written to, so this always returns "" and getUrl yields
     * ApiConstant.API_ACCOUNT_ORDER_PAY exactly.
     */
    private String getRestfulParams() {
        StringBuilder restfulBuilder = new StringBuilder();

        return restfulBuilder.toString();
    }
}
