/*
 * Fetches one order. getUrl appends /order_id/<id> to the API_ACCOUNT_ORDER constant, and
 * completed logs the reply and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 获取订单信息
 */
public class ReqGetAccountOrder extends BaseRequestWithVolley {

    private static final String TAG = ReqGetAccountOrder.class.getSimpleName();

    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_ACCOUNT_ORDER + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);

        return true;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * The order_id segment is always written, so orderId must be set first. A null id produces
     * /order_id/null.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        paramsBuilder.append("/")
                .append("order_id")
                .append("/")
                .append(orderId);

        return paramsBuilder.toString();
    }
}
