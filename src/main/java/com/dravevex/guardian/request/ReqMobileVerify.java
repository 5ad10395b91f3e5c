/*
 * Submits a mobile number for verification by POST, with the number, any verification code and its
 * hash as form fields, and an optional purpose in the path. The setters must run before getUrl and
 * getServiceParams, which read the fields when they are called; completed logs the reply and
 * returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证手机号
 */
public class ReqMobileVerify extends BaseRequestWithVolley {
    private static final String TAG = ReqMobileVerify.class.getSimpleName();

    private String mobile;
    private String verifyCode;
    private String verifyCodeHash;
    private String purpose;

    public void setMobile(String mobileToBeValidate) {
        mobile = mobileToBeValidate;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setVerifyCodeHash(String verifyCodeHash) {
        this.verifyCodeHash = verifyCodeHash;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_AUTH_MOBILE_VERIFY + getRestfulParams());
        return ApiConstant.API_AUTH_MOBILE_VERIFY + getRestfulParams();
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<>();
        // mobile is always sent, while verifyCode and verifyCodeHash are added only when non-null,
        // so a request with just a number carries one field. The debug log shows every field, code
        // included.
        params.put("mobile", mobile);

        if (verifyCode != null) {
            params.put("verifyCode", verifyCode);
        }

        if (verifyCodeHash != null) {
            params.put("verifyCodeHash", verifyCodeHash);
        }

        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        // This is a null check only, so an empty purpose still adds /purpose/ with nothing after
        // it.
        if (purpose != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("purpose");
            paramsBuilder.append("/");
            paramsBuilder.append(purpose);
        }
        return paramsBuilder.toString();
    }
}
