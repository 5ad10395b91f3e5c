/*
 * Builds a GET request for the current stage of one activity, appending the activity id as an
 * "/activity_id/<id>" segment; the response hook only logs the body and reports true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqActivityStageCurrent extends BaseRequestWithVolley{

    private static final String TAG = ReqActivityStageCurrent.class.getSimpleName();

    private String activityId;

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROMOTE_ACTIVITY_STAGE_CURRENT + getRestfulParams());
        return ApiConstant.API_PROMOTE_ACTIVITY_STAGE_CURRENT + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    private String getRestfulParams() {
        // The pair is added with no null check, so an unset id yields "/activity_id/null"; call
        // setActivityId before the URL is built.
        return "/activity_id/" + activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

}
