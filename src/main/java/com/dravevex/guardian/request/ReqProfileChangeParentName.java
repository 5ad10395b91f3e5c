package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * GET to the same profile endpoint as ReqProfileInfo, with no path parameters. completed is not
 * overridden, so the base class handles the response.
 */
public class ReqProfileChangeParentName extends BaseRequestWithVolley {
    private static final String TAG = ReqProfileChangeParentName.class.getSimpleName();

    private String name;

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_INFO + getRestfulParams());
        return ApiConstant.API_PROFILE_INFO + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    /**
     * Always returns an empty string, so the URL is API_PROFILE_INFO alone.
     */
    private String getRestfulParams() {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }

    public void setName(String name) {
        this.name = name;
    }
}
