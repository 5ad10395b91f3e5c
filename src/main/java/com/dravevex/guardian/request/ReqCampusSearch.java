/*
 * Looks up campuses with a GET, optionally narrowed to one school by a school_id path segment.
 * completed is not overridden here, so response handling is whatever the base class does.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqCampusSearch extends BaseRequestWithVolley {
    private static final String TAG = ReqCampusSearch.class.getSimpleName();
    private String schoolId;

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CAMPUS_SEARCH + getRestfulParams());
        return ApiConstant.API_CAMPUS_SEARCH + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        // With schoolId null nothing is appended and the bare endpoint is queried; with schoolId
        // 42 the URL ends in /school_id/42. An empty string is not null, so it still yields
        // /school_id/ with nothing after it.
        if (schoolId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("school_id");
            paramsBuilder.append("/");
            paramsBuilder.append(this.schoolId);
        }
        return paramsBuilder.toString();
    }

}
