/*
 * Asks the auth endpoint whether a captcha is required, using a GET with no parameters. completed
 * returns true and does not read the reply.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqCaptchaRequired extends BaseRequestWithVolley {
    private static final String TAG = ReqCaptchaRequired.class.getSimpleName();

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_AUTH_CAPTCHA_REQUIRED);
        return ApiConstant.API_AUTH_CAPTCHA_REQUIRED;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String response) {
        // The response argument is ignored and not logged.
        return true;
    }

}
