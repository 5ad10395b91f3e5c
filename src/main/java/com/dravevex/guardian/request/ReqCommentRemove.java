/*
 * Deletes a comment by POSTing its _id as a form parameter to API_COURSE_COMMENT_REMOVE. The URL
 * gets no path segments, because getRestfulParams always returns an empty string. set_id must be
 * called first, since getServiceParams copies the field into a new map on each call. completed
 * returns true without looking at the response.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：删除评论
 */
public class ReqCommentRemove extends BaseRequestWithVolley {

    private final static String TAG = ReqCommentRemove.class.getSimpleName();

    private String _id;

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_COURSE_COMMENT_REMOVE + getRestfulParams());
        return ApiConstant.API_COURSE_COMMENT_REMOVE + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<>();
        // HashMap accepts a null value, so an unset _id still goes into the map as a single entry
        // holding null.
        params.put("_id", _id);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    @Override
    protected boolean completed(String data) {
        return true;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }
}
