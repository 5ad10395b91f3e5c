/*
 * Asks the server whether a mobile number is already registered, by a GET to the registration
 * endpoint with /mobile/ and the number appended. setMobile must come before getUrl; completed
 * logs what it finds and always returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断手机号是否已经注册过
 */
public class ReqIsRegistered extends BaseRequestWithVolley {
    private static final String TAG = ReqIsRegistered.class.getSimpleName();
    private String mobile;

    public void setMobile(String mobileToBeValidate) {
        mobile = mobileToBeValidate;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_AUTH_MOBILE_IS_REGISTERED + getRestfulParams());
        return ApiConstant.API_AUTH_MOBILE_IS_REGISTERED + getRestfulParams();
    }

    @Override
    protected boolean completed(String response) {
        try {
            // Failed parsing or a missing key is caught and ignored; when error equals -1 the id
            // is only logged and nothing is stored.
            JSONObject result = new JSONObject(response);
            if (result.getString("error").equals("-1")){
                Log.d(TAG, "存放用户信息"+result.getString("id"));

            }

        } catch (JSONException e) {

        }
        Log.d(TAG, response);
        return true;
    }

    private String getRestfulParams() {
        return "/mobile/" + mobile;
    }
}
