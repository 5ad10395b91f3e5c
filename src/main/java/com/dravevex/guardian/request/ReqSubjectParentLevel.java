/*
 * Builds a request to ApiConstant.API_SUBJECT_PARENT_LEVEL, adding a /school_id/<id> path segment
 * only when schoolId is non-null; with it unset, the URL is the bare constant.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqSubjectParentLevel extends BaseRequestWithVolley {

    private String schoolId;

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    protected String getUrl() {
        // getRestfulParams runs twice here, once for the log and once for the return; it reads
        // only schoolId, so both results match.
        Log.d(TAG, "URL:" + ApiConstant.API_SUBJECT_PARENT_LEVEL + getRestfulParams());
        return ApiConstant.API_SUBJECT_PARENT_LEVEL + getRestfulParams();
    }

    private static final String TAG = ReqSubjectParentLevel.class.getSimpleName();

    @Override
    protected int getMethod() {
        return 0;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        if(null != schoolId) {
            paramsBuilder.append("/");
            paramsBuilder.append("school_id");
            paramsBuilder.append("/");
            paramsBuilder.append(schoolId);
        }
        return paramsBuilder.toString();
    }
}
