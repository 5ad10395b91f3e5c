/*
 * Requests the details of one school. getUrl appends "/school_id/<id>" to the school details
 * endpoint. completed logs the raw response and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGetSchoolDetails extends BaseRequestWithVolley {
    private static final String TAG = ReqGetSchoolDetails.class.getSimpleName();

    private String schoolId;

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_SCHOOL_DETAILS + getRestfulParams());
        return ApiConstant.API_SCHOOL_DETAILS + getRestfulParams();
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

        // setSchoolId must be called before the URL is built. This pair is appended
        // unconditionally, with no null check like the other builders have.
        paramsBuilder.append("/");
        paramsBuilder.append("school_id");
        paramsBuilder.append("/");
        paramsBuilder.append(schoolId);

        return paramsBuilder.toString();
    }
}
