/*
 * Registers a user by posting the mobile number, its verify code and a password as form fields to
 * the sign-up endpoint. The fields and flow are the same as the reset request; only the URL
 * differs.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a new user up with the mobile, its verify code and a password.
 */
public class ReqUserSignUp extends BaseRequestWithVolley {
    private static final String TAG = ReqUserSignUp.class.getSimpleName();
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
        Log.d(TAG, "URL:" + ApiConstant.API_AUTH_USER_SIGN_UP);
        return ApiConstant.API_AUTH_USER_SIGN_UP;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<>();
        // Unset fields are null and are dropped by the base class, so an incomplete form reaches
        // the server without the missing keys.
        params.put("mobile", mobile);
        params.put("mobileVerifyCode", mobileVerifyCode);
        params.put("password", password);
        return params;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        // Always true, so onCompleted also runs for answers that refuse the sign-up.
        return true;
    }
}
