/*
 * Builds a request to ApiConstant.API_CLASS_STUDENT_SCHEDULE_SEARCH with optional term_id and
 * child_id path segments; getUrl appends them to the constant, logs the result once and returns
 * it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 学生课程搜索
 */
public class ReqStudentScheduleSearch extends BaseRequestWithVolley {

    private String childId;
    private String termId;

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_CLASS_STUDENT_SCHEDULE_SEARCH + getRestfulParams();

        Log.d(TAG, "URL:" + url);
        return url;
    }

    private static final String TAG = ReqStudentScheduleSearch.class.getSimpleName();

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * /term_id/:term_id
     * /child_id/:child_id
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        // Only null is tested, so an empty termId still adds "/term_id/" followed by nothing.
        // term_id always comes before child_id, giving /term_id/2/child_id/8 when both are set.
        if(null != termId) {
            paramsBuilder.append("/");
            paramsBuilder.append("term_id");
            paramsBuilder.append("/");
            paramsBuilder.append(termId);
        }

        if(null != childId) {
            paramsBuilder.append("/");
            paramsBuilder.append("child_id");
            paramsBuilder.append("/");
            paramsBuilder.append(childId);
        }
        return paramsBuilder.toString();
    }
}
