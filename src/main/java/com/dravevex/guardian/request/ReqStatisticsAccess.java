/*
 * Builds a request to ApiConstant.API_STATISTICS_ACCESS with a page_id path segment that is always
 * present, plus target_id and school_id segments added only when set; completed logs the response
 * and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqStatisticsAccess extends BaseRequestWithVolley {

    private String pageId;
    private String targetId;
    private String schoolId;

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    protected String getUrl() {
        // pageId is written even when unset, as the text null. The optional parts are tested only
        // for null, so an empty string still adds a segment. Example: page 3 with school 9 gives
        // /page_id/3/school_id/9.
        String params = "/page_id/" + pageId;
        if(null != targetId) {
            params += "/target_id/" + targetId;
        }

        if(null != schoolId) {
            params += "/school_id/" + schoolId;
        }

        Log.d(TAG, "URL:" + ApiConstant.API_STATISTICS_ACCESS + params);
        return ApiConstant.API_STATISTICS_ACCESS + params;
    }

    private static final String TAG = ReqStatisticsAccess.class.getSimpleName();

    @Override
    protected int getMethod() {
        return 1;
    }

    @Override
    protected boolean completed(String str) {
        Log.d(TAG, "response = " + str);
        return true;
    }

}
