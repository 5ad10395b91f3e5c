/*
 * Cancels a rating by POSTing its ratingId to the fixed API_RATING_CANCEL URL. completed is not
 * overridden, so the base class handles the response.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqRatingCancel extends BaseRequestWithVolley {
    private static final String TAG = ReqRatingCancel.class.getSimpleName();

    private String ratingId;

    public void setRatingId(String ratingId) {
        this.ratingId = ratingId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_RATING_CANCEL);
        return ApiConstant.API_RATING_CANCEL;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> map = new HashMap<>();
        // setRatingId must run first; otherwise the map holds the key with a null value, which
        // HashMap accepts.
        map.put("ratingId", ratingId);
        return map;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }
}
