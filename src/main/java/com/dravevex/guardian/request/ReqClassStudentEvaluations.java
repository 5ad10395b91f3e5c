/*
 * Builds a GET request for a teacher's evaluations of a student by appending path-style key/value
 * segments to a fixed endpoint constant. Callers fill the term, child, student, skip and limit
 * fields through setters before the URL is read. getUrl calls getRestfulParams, which stamps
 * dateTo with the current local time on each run, so two reads of the URL can carry different
 * timestamps. completed logs the raw body and reports success for every response.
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
 * 描述：老师对学生的点评列表
 */
public class ReqClassStudentEvaluations extends BaseRequestWithVolley {

    private final static String TAG = ReqClassStudentEvaluations.class.getSimpleName();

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
        String url = ApiConstant.API_COURSE_CLASS_STUDENT_EVALUATIONS + getRestfulParams();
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

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        // dateTo has no setter and is recomputed from the device clock on every URL build, with
        // precision down to seconds, so the field only ever holds the time of the latest build.
        dateTo = CommonUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        NetworkUtils.setRestfulParam(paramsBuilder, "termId", termId);
        NetworkUtils.setRestfulParam(paramsBuilder, "childId", childId);
        NetworkUtils.setRestfulParam(paramsBuilder, "studentId", studentId);
        NetworkUtils.setRestfulParam(paramsBuilder, "skip", skip);
        NetworkUtils.setRestfulParam(paramsBuilder, "limit", limit);
        // The formatted timestamp has a space between the date and the time. Replacing it with %20
        // keeps that space from breaking the URL path, while the other values are passed as given.
        NetworkUtils.setRestfulParam(paramsBuilder, "dateTo", dateTo.replace(" ", "%20"));
        return paramsBuilder.toString();
    }
}
