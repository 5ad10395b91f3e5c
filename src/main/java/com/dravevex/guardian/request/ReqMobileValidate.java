/*
 * Checks that a mobile number and a verification code belong together, by a POST with both as form
 * fields and an optional purpose in the path. completed ignores the reply and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证手机号和验证码是否匹配
 */
public class ReqMobileValidate extends BaseRequestWithVolley {
    private static final String TAG = ReqMobileValidate.class.getSimpleName();

    private String mobile;
    private String verifyCode;
    private String purpose;

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setMobile(String mobileToBeValidate) {
        mobile = mobileToBeValidate;
    }

    public void setVerifyCode(String code) {
        verifyCode = code;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_AUTH_MOBILE_VALIDATE + getRestfulParams());
        return ApiConstant.API_AUTH_MOBILE_VALIDATE + getRestfulParams();
    }

    @Override
    protected boolean completed(String response) {
        return true;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<>();
        // Both keys are always written, even if a setter was skipped, and the whole map, code
        // included, goes to the debug log.
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        // Unlike ReqMobileVerify, this checks purpose with ValidateUtils.isEmpty rather than a
        // null check; a purpose p gives /purpose/p.
        if (!ValidateUtils.isEmpty(purpose)) {
            paramsBuilder.append("/");
            paramsBuilder.append("purpose");
            paramsBuilder.append("/");
            paramsBuilder.append(purpose);
        }
        return paramsBuilder.toString();
    }
}
