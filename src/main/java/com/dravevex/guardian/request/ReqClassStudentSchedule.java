/*
 * Builds a GET request for a student's class schedule by appending term, child and student
 * segments to a fixed endpoint through NetworkUtils.setRestfulParam. The three ids come only from
 * setters and are read when getUrl runs, so they must be set before the request asks for its URL.
 * completed logs the body and returns true for any response.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.NetworkUtils;

/**
 * 描述：班级-我的课程表(时间表)
 */
public class ReqClassStudentSchedule extends BaseRequestWithVolley {

    private final static String TAG = ReqClassStudentSchedule.class.getSimpleName();

    private String termId;
    private String childId;
    private String studentId;

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_COURSE_CLASS_STUDENT_SCHEDULE + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String data) {
        Log.d(TAG, "response = " + data);
        return true;
    }

    /**
     * A new builder is created per call, so repeated getUrl calls give the same string as long as
     * the three fields do not change.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        NetworkUtils.setRestfulParam(paramsBuilder, "termId", termId);
        NetworkUtils.setRestfulParam(paramsBuilder, "childId", childId);
        NetworkUtils.setRestfulParam(paramsBuilder, "studentId", studentId);
        return paramsBuilder.toString();
    }
}
