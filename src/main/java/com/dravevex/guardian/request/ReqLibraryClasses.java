/*
 * Fetches course information with a plain GET: no fields are set, the URL is the classes endpoint
 * with an empty suffix, and completed logs the body and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 获取课程信息
 */
public class ReqLibraryClasses extends BaseRequestWithVolley {
    private static final String TAG = ReqLibraryClasses.class.getSimpleName();

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_LIBRARY_CLASSES + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    /**
     * Appends nothing, so getUrl returns API_LIBRARY_CLASSES unchanged.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }

}
