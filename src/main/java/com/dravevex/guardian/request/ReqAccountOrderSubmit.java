/*
 * Describes a request to the order-submit endpoint that sends the JSONObject given to setParams
 * through getJsonParams. completed accepts any response. getUrl concatenates the endpoint constant
 * with getRestfulParams twice, once for the log and once for the return value. Both calls yield
 * "", so the URL is the bare constant. setParams must come before getJsonParams.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

/**
 * 提交订单
 *
 */
public class ReqAccountOrderSubmit extends BaseRequestWithVolley {

    private static final String TAG = ReqAccountOrderSubmit.class.getSimpleName();

    private JSONObject params;

    public void setParams(JSONObject params) {
        // String concatenation prints "null" for a null object, so this log line works even when
        // the later toString call in getJsonParams would throw.
        Log.d(TAG,"params = "+params);
        this.params = params;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_ACCOUNT_ORDER_SUBMIT+getRestfulParams());
        return  ApiConstant.API_ACCOUNT_ORDER_SUBMIT+getRestfulParams();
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
        // params is dereferenced here, so it must already have been set through setParams, or a
        // NullPointerException is thrown.
        Log.d(TAG,"jsonParams:"+params.toString());
        return params;
    }

    /**
     * Nothing is appended, so this always returns an empty string.
     */
    private String getRestfulParams() {
        StringBuilder restfulBuilder = new StringBuilder();

        return restfulBuilder.toString();
    }
}
