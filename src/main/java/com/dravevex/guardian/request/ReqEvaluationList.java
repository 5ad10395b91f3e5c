/*
 * Fetches a page of evaluations. getUrl appends term_id and student_id segments, then optional
 * from_id and limit segments, to the API_COURSE_EVALUATION_LIST constant. completed parses the
 * reply only far enough to log an id when error is -1, and it always returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取课程评论
 *
 * */
public class ReqEvaluationList extends BaseRequestWithVolley {

    private static final String TAG = ReqEvaluationList.class.getSimpleName();

    /**
     * termId and studentId are written unconditionally, so both must be set before getUrl runs.
     * Otherwise the path carries the literal text null.
     */
    private String termId; //  课程的id值
    private String studentId;
    private String fromId;
    private String limit;

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_COURSE_EVALUATION_LIST + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * Handles the reply the same way as the other evaluation requests. A JSONException from
     * malformed text or from a missing error or id field is caught and ignored, and the method
     * returns true in every case.
     */
    @Override
    protected boolean completed(String response) {
        try {
            JSONObject result = new JSONObject(response);

            if (result.getString("error").equals("-1")) {
                Log.d(TAG, "存放用户信息" + result.getString("id"));
            }
        } catch (JSONException e) {
        }
        Log.d(TAG, response);
        return true;
    }

    /**
     * Example: termId 5, studentId 9, fromId 40 and limit unset give
     * /term_id/5/student_id/9/from_id/40. fromId and limit are dropped when null.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("/")
                .append("term_id")
                .append("/")
                .append(termId);
        paramsBuilder.append("/")
                .append("student_id")
                .append("/")
                .append(studentId);
        if (fromId != null) {
            paramsBuilder.append("/")
                    .append("from_id")
                    .append("/")
                    .append(fromId);
        }
        if (limit != null) {
            paramsBuilder.append("/")
                    .append("limit")
                    .append("/")
                    .append(limit);
        }
        return paramsBuilder.toString();
    }
}
