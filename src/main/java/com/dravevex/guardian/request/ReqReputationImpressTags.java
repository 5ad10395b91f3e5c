/*
 * Builds a request to API_REPUTATION_IMPRESSION_TAGS that may be narrowed to one school through a
 * school_id path segment.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

public class ReqReputationImpressTags extends BaseRequestWithVolley {

    private static final String TAG = ReqReputationImpressTags.class.getSimpleName();

    private String schoolId;

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_REPUTATION_IMPRESSION_TAGS + getRestfulParams();
        Log.d(TAG, "URL:" + API);
        return API;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * With no school id, or one that ValidateUtils.isEmpty rejects, the URL is the bare API
     * constant; school 42 appends /school_id/42 to it.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        if (!ValidateUtils.isEmpty(schoolId)) {
            paramsBuilder.append("/").append("school_id").append("/").append(schoolId);
        }
        return paramsBuilder.toString();
    }

}
