/*
 * Requests the profile with a parameterless GET to API_PROFILE_INFO. Unlike the sibling requests
 * that return true outright, completed logs the response and then passes it to the base class,
 * which decides the result.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqProfileInfo extends BaseRequestWithVolley {
    private static final String TAG = ReqProfileInfo.class.getSimpleName();
    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_INFO + getRestfulParams());
        return ApiConstant.API_PROFILE_INFO + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String jsonString) {
        Log.d(TAG, "response = " + jsonString);
        return super.completed(jsonString);
    }

    /**
     * Always empty, so the URL is the constant alone.
     */
    private String getRestfulParams() {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }


}
