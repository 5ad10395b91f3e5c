/*
 * Builds a GET request for a student's homework list as path-style key/value segments appended to
 * a fixed endpoint. Setters fill the term, child, student, skip and limit fields, and
 * getRestfulParams adds a dateTo set to today's date each time it runs. getUrl builds the
 * parameter string twice, once for the log line and once for the returned value, so the date is
 * stamped on each of those builds.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.NetworkUtils;

import java.util.Date;

/**
 * 描述：学生作业列表
 */
public class ReqClassStudentHomeworks extends BaseRequestWithVolley {

    private final static String TAG = ReqClassStudentHomeworks.class.getSimpleName();

    private String termId;
    private String childId;
    private String studentId;
    private String limit;
    private String skip;
    private String dateTo;

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_COURSE_CLASS_STUDENT_HOMEWORKS + getRestfulParams());
        return ApiConstant.API_COURSE_CLASS_STUDENT_HOMEWORKS + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String data) {
        // Every response body is logged and accepted as success, and nothing is parsed here.
        Log.d(TAG, "response = " + data);
        return true;
    }

    private String getRestfulParams() {
        // Only the day is formatted, with no time part, so the value contains no space and goes
        // into the path without the %20 substitution a full timestamp would need.
        dateTo = CommonUtils.dateFormat(new Date(), "yyyy-MM-dd");
        StringBuilder paramsBuilder = new StringBuilder();
        NetworkUtils.setRestfulParam(paramsBuilder, "termId", termId);
        NetworkUtils.setRestfulParam(paramsBuilder, "childId", childId);
        // Segments are appended in the order term, child, dateTo, skip, limit, student, and
        // reordering these calls changes the path the server receives.
        NetworkUtils.setRestfulParam(paramsBuilder, "dateTo", dateTo);
        NetworkUtils.setRestfulParam(paramsBuilder, "skip", skip);
        NetworkUtils.setRestfulParam(paramsBuilder, "limit", limit);
        NetworkUtils.setRestfulParam(paramsBuilder, "studentId", studentId);
        return paramsBuilder.toString();
    }
}
