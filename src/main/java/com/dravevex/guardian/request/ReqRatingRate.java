/*
 * Posts a rating of one target as four form fields to the rating endpoint. Callers set the fields
 * they need, call startRequest and handle the answer in their listener.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * Rates a target for the user: favorite, like or enroll, as type says.
 */
public class ReqRatingRate extends BaseRequestWithVolley {
    private static final String TAG = ReqRatingRate.class.getSimpleName();
    private String userId;
    private String targetId;
    private String type;
    private String targetType;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_RATING_RATE);
        return ApiConstant.API_RATING_RATE;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<>();
        // Fields left unset stay null and the base class omits them; setting only targetId and
        // type, for example, posts just those two fields.
        params.put("userId", userId);
        params.put("targetId", targetId);
        params.put("type", type);
        params.put("targetType", targetType);
        return params;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        // Returns true for every answer, so the listener gets each response and must check its
        // outcome itself.
        return true;
    }
}
