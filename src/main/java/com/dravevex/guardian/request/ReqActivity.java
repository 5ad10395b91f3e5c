/*
 * Describes a GET that fetches a single activity. The URL is the promote-activity constant
 * followed by "/activity_id/" and the id given to setActivityId. completed only logs the response
 * and returns true. setActivityId should run before getUrl, because the id is read when the URL is
 * built.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 获取某个活动信息
 *
 */
public class ReqActivity extends BaseRequestWithVolley {

    private final static String TAG = ReqActivity.class.getSimpleName();

    private String activityId;


    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROMOTE_ACTIVITY+getRestfulParams());
        return ApiConstant.API_PROMOTE_ACTIVITY+getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return com.android.volley.Request.Method.GET;
    }

    @Override
    protected boolean completed(String result) {
        Log.d(TAG, "response = " + result);

        return true;
    }

    private String getRestfulParams() {

        // The id is concatenated as given. For example, "42" yields "/activity_id/42", and an id
        // that was never set yields "/activity_id/null".
        return "/activity_id/"+activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
