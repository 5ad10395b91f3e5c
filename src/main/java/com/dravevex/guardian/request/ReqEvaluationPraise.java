/*
 * Submits a praise for an evaluation. getServiceParams sends guardianId and evaluationId as body
 * fields to the API_COURSE_EVALUATION_PRAISE constant, with no path suffix and method code 1.
 * completed logs the reply, and the id when error is -1, then returns true.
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
 * 提交点赞
 * */
public class ReqEvaluationPraise extends BaseRequestWithVolley {

    private static final String TAG = ReqEvaluationPraise.class.getSimpleName();

    private String guardianId; // 赞这条评论的用户的Id值。
    private String evaluationId; // 被点赞的评论的Id值

    public void setGuardianId(String guardianId) {
        this.guardianId = guardianId;
    }

    public void setEvaluationId(String evaluationId) {
        this.evaluationId = evaluationId;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_COURSE_EVALUATION_PRAISE + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    /**
     * JSON parse failures and missing fields are swallowed, so the return value is true whatever
     * the reply contains.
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
     * Both ids are put unconditionally. An unset id becomes a null map value rather than a missing
     * key.
     */
    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("guardianId", guardianId);
        params.put("evaluationId", evaluationId);

        Log.d(TAG, "params:" + params.toString());

        return params;
    }

    /**
     * Returns an empty string, so the URL is the constant alone.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }
}
