/*
 * Submits a new mobile number together with its verification code by POST to the profile
 * change-mobile endpoint. The URL suffix is always empty, and completed returns true without
 * reading the reply.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号
 */
public class ReqMyChangeMobile extends BaseRequestWithVolley {
    private static final String TAG = ReqMyChangeMobile.class.getSimpleName();
    private String mobile;
    private String mobileVerifyCode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileVerifyCode(String mobileVerifyCode) {
        this.mobileVerifyCode = mobileVerifyCode;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_MY_CHANGE_MOBILE + getRestfulParams());
        return ApiConstant.API_PROFILE_MY_CHANGE_MOBILE + getRestfulParams();
    }

    @Override
    protected boolean completed(String response) {
        return true;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<>();
        // Both fields are always put, null included if a setter was skipped, and the map, code
        // included, is written to the debug log.
        params.put("mobile", mobile);
        params.put("mobileVerifyCode", mobileVerifyCode);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    private String getRestfulParams() {
        // Returns an empty string, so getUrl yields API_PROFILE_MY_CHANGE_MOBILE unchanged.
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }
}
