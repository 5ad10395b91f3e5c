/*
 * Requests school information, optionally limited by a select value. The school id and the select
 * value are appended as "/school_id/<id>" and "/$select/<value>" pairs, each only when set.
 * completed logs the response and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGetSchoolInfo extends BaseRequestWithVolley {
    private static final String TAG = ReqGetSchoolInfo.class.getSimpleName();

    private String schoolId;
    private String select;

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_SCHOOL_INFO + getRestfulParams());
        return ApiConstant.API_SCHOOL_INFO + getRestfulParams();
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

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        if (schoolId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("school_id");
            paramsBuilder.append("/");
            paramsBuilder.append(schoolId);
        }

        if (select != null) {
            paramsBuilder.append("/");
            // The key keeps its leading dollar sign as literal path text. For example, school "s1"
            // and select "name" give "/school_id/s1/$select/name".
            paramsBuilder.append("$select");
            paramsBuilder.append("/");
            paramsBuilder.append(select);
        }

        return paramsBuilder.toString();
    }
}
