/*
 * Builds a course search URL by appending optional school_id, subject_id, limit and skip path
 * segments, in that order, to the API_COURSE_SEARCH constant. Each setter just stores its string.
 * A field left null is omitted, so with nothing set the bare constant is requested.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 学校课程搜索
 *
 */
public class ReqCourseSearch extends BaseRequestWithVolley {
    private static final String TAG = ReqCourseSearch.class.getSimpleName();

    private String schoolId;
    private String subjectId;
    private String limit;
    private String skip;

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    /**
     * Logs the composed URL, then composes it again for the return value. Both calls give the same
     * string, because getRestfulParams only reads the fields.
     */
    @Override
    protected String getUrl() {
        String url = ApiConstant.API_COURSE_SEARCH + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return ApiConstant.API_COURSE_SEARCH + getRestfulParams();
    }

    /**
     * Returns method code 0, the same value the other query requests here return.
     */
    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * Field names go into the path in snake_case. Example: schoolId 12 and limit 20, with the
     * other fields null, yield /school_id/12/limit/20.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        if (schoolId != null) {
            paramsBuilder.append("/")
                    .append("school_id")
                    .append("/")
                    .append(schoolId);
        }
        if (subjectId != null) {
            paramsBuilder.append("/")
                    .append("subject_id")
                    .append("/")
                    .append(subjectId);
        }
        if (limit != null) {
            paramsBuilder.append("/")
                    .append("limit")
                    .append("/")
                    .append(limit);
        }
        if (skip != null) {
            paramsBuilder.append("/")
                    .append("skip")
                    .append("/")
                    .append(skip);
        }
        return paramsBuilder.toString();
    }
}
