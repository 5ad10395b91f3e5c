/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk); the served aar needs its own resources
 * and blocks on the Alipay app or network. This is billing: no payment is ever made, and payV2
 * answers as for a user who left the cashier, resultStatus "6001" (cancelled), which the app reads
 * as not paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
