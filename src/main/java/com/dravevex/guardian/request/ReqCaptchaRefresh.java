/*
 * Requests a fresh captcha with a GET that has no parameters. The response body is logged, and
 * completed returns true without checking it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqCaptchaRefresh extends BaseRequestWithVolley {
    private static final String TAG = ReqCaptchaRefresh.class.getSimpleName();

    @Override
    protected String getUrl() {
        // The URL is the constant alone, with no path segments appended.
        Log.d(TAG, "URL:" + ApiConstant.API_AUTH_CAPTCHA_REFRESH);
        return ApiConstant.API_AUTH_CAPTCHA_REFRESH;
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

}
