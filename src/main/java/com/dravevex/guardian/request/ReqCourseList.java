/*
 * Builds a GET request for the course list at the bare endpoint constant. The parameter builder
 * adds nothing, and the response is only logged and reported as handled.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqCourseList extends BaseRequestWithVolley {

    private static final String TAG = ReqCourseList.class.getSimpleName();

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_COURSE_COURSE_LIST + getRestfulParams());
        return ApiConstant.API_COURSE_COURSE_LIST + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    /**
     * Always returns an empty string, so the URL never carries path parameters.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        return paramsBuilder.toString();
    }
}
