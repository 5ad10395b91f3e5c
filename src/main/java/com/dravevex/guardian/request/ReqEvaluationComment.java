/*
 * Submits a comment. getServiceParams supplies contextId and text, plus referenceId when it is
 * set, as the body map, and getUrl targets the API_COURSE_EVALUATION_COMMENT constant with no path
 * suffix. getMethod returns 1, unlike the query requests, which return 0. completed reads the JSON
 * reply only for logging and returns true whatever it holds.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交评论
 * */
public class ReqEvaluationComment extends BaseRequestWithVolley {

    private static final String TAG = ReqEvaluationComment.class.getSimpleName();


    private String contextId; //是指被评论的id值。比如被评论的活动的id，或者被评论的课程id等
    private String referenceId; // 被回复的评论的id值
    private String text; //评论的内容

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_COURSE_EVALUATION_COMMENT + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    /**
     * Parses the reply as JSON and logs the id field when the error field reads -1. A non-JSON
     * body or a missing field throws JSONException, which is swallowed. In every case the raw text
     * is logged and true is returned.
     */
    @Override
    protected boolean completed(String response) {
        try {
            JSONObject result = new JSONObject(response);

            if (result.getString("error").equals("-1")) {
                Log.d(TAG, "存放用户信息" + result.getString("id"));
            }
        } catch (JSONException e) {
        }
        Log.d(TAG, response);
        return true;
    }

    /**
     * contextId and text are put even when null, which HashMap allows, so the key is sent with a
     * null value. referenceId is left out when null, so a comment that replies to no other comment
     * sends no referenceId key.
     */
    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("contextId", contextId);
        if (referenceId != null){
            params.put("referenceId", referenceId);
        }
        params.put("text", text);

        Log.d(TAG, "params:" + params.toString());

        return params;
    }

    /**
     * Always returns an empty string, so the URL is the constant alone.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }


}
