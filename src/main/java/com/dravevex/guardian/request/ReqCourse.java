/*
 * Builds a GET request for one course by appending "/course_id/value" to the endpoint constant
 * when an id has been set. With no id, the URL is the bare endpoint, and the path is built once
 * for the log and again for the return value.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqCourse extends BaseRequestWithVolley {

    private static final String TAG = ReqCourse.class.getSimpleName();

    private String courseId;

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_COURSE + getRestfulParams());
        return ApiConstant.API_COURSE + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    /**
     * For example, courseId "12" gives "/course_id/12". A null id gives an empty string, while an
     * empty id still writes "/course_id/".
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        if (courseId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("course_id");
            paramsBuilder.append("/");
            paramsBuilder.append(courseId);
        }

        return paramsBuilder.toString();
    }
}
