/*
 * Builds the course details request from a school id and a subject id. Each one that is not null
 * is appended to the endpoint, school first and then subject. completed only logs the raw response
 * and reports true, so no parsing happens in this class.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGetCourseDetails extends BaseRequestWithVolley {
    private static final String TAG = ReqGetCourseDetails.class.getSimpleName();

    private String schoolId;
    private String subjectId;

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_COURSE_DETAILS + getRestfulParams());
        return ApiConstant.API_COURSE_DETAILS + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);

        return true;
    }

    /**
     * For example, school "s1" and subject "m2" give "/school_id/s1/subject_id/m2". With only the
     * subject set, the result is "/subject_id/m2".
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        if (schoolId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("school_id");
            paramsBuilder.append("/");
            paramsBuilder.append(schoolId);
        }

        if (subjectId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("subject_id");
            paramsBuilder.append("/");
            paramsBuilder.append(subjectId);
        }

        return paramsBuilder.toString();
    }
}
