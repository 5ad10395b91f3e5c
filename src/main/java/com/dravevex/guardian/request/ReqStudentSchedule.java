/*
 * Builds a request to ApiConstant.API_STUDENT_SCHEDULE whose path carries up to four optional
 * key/value segments: student_id, child_id, date_from and date_to. One helper adds each segment,
 * and only when its field is non-empty. getUrl assembles and logs the URL once per call, and
 * completed logs the response and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

/**
 * 学生课程
 */
public class ReqStudentSchedule extends BaseRequestWithVolley {

    private String studentId;
    private String childId;
    private String dateFrom;
    private String dateTo;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_STUDENT_SCHEDULE + getRestfulParams();

        Log.d(TAG, "URL:" + url);
        return url;
    }

    private static final String TAG = ReqStudentSchedule.class.getSimpleName();

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String str) {
        Log.d(TAG, "response = " + str);
        return true;
    }

    /**
     * Appends /param/paramValue to the builder, or nothing when ValidateUtils.isEmpty reports the
     * value as empty, so unset and blank fields leave no trace in the URL.
     */
    private void setRestfulParam(StringBuilder paramsBuilder, String param, String paramValue) {
        if(!ValidateUtils.isEmpty(paramValue)) {
            paramsBuilder.append("/");
            paramsBuilder.append(param);
            paramsBuilder.append("/");
            paramsBuilder.append(paramValue);
        }
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        // Segments come out in this fixed order whatever order the setters ran in. With only
        // childId 4 and dateTo x set, the result is /child_id/4/date_to/x; with nothing set it is
        // empty and the URL is the bare constant.
        setRestfulParam(paramsBuilder, "student_id", studentId);
        setRestfulParam(paramsBuilder, "child_id", childId);
        setRestfulParam(paramsBuilder, "date_from", dateFrom);
        setRestfulParam(paramsBuilder, "date_to", dateTo);

        return paramsBuilder.toString();
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }
}
