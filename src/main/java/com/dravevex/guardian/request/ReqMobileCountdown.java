/*
 * Asks how long to wait before another verification code can be requested for a number, by a GET
 * with the number, type and optional purpose built into the path. It sends no form fields, and
 * completed logs the body and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

import java.util.Map;

/**
 * 获取手机验证码等待时间
 */
public class ReqMobileCountdown extends BaseRequestWithVolley {
    private static final String TAG = ReqMobileCountdown.class.getSimpleName();
    private String mobileNo;
    private String type;
    /**
     * Defaults to an empty string rather than null, so the ValidateUtils.isEmpty test in
     * getRestfulParams always receives a string, even when setPurpose is never called.
     */
    private String purpose = "";

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_MOBILE_COUNTDOWN + getRestfulParams());
        return ApiConstant.API_MOBILE_COUNTDOWN + getRestfulParams();
    }

    @Override
    protected Map<String, String> getServiceParams() {
        return null;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);

        return true;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        // The number follows the endpoint with no separator, so the constant's own ending forms
        // the join; with number m, type t and purpose p the suffix is m/type/t/purpose/p. type is
        // always written, so an unset type appears as the text null.
        paramsBuilder.append(mobileNo);
        paramsBuilder.append("/type/");
        paramsBuilder.append(type);
        if (!ValidateUtils.isEmpty(purpose)) {
            paramsBuilder.append("/purpose/");
            paramsBuilder.append(purpose);
        }
        return paramsBuilder.toString();
    }
}
