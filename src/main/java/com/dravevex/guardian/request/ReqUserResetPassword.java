/*
 * Posts the mobile number, its verify code and the new password as form fields to the reset
 * endpoint. The base class still adds the access-token header whenever a signed-in user has a
 * token.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a new password for the mobile, proved by its verify code.
 */
public class ReqUserResetPassword extends BaseRequestWithVolley {
    private static final String TAG = ReqUserResetPassword.class.getSimpleName();
    private String mobile;
    private String mobileVerifyCode;
    private String password;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileVerifyCode(String mobileVerifyCode) {
        this.mobileVerifyCode = mobileVerifyCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_AUTH_USER_RESET_PASSWORD);
        return ApiConstant.API_AUTH_USER_RESET_PASSWORD;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<>();
        // Any of the three fields left unset is null and is left out of the form, so the server
        // sees a missing field rather than an empty value.
        params.put("mobile", mobile);
        params.put("mobileVerifyCode", mobileVerifyCode);
        params.put("password", password);
        return params;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        // Always true: the listener receives every answer and must inspect it to see whether the
        // reset was accepted.
        return true;
    }
}
