/*
 * Creates a child profile by sending the JSON object stored by setParams to the child-create
 * endpoint. getJsonParams hands back whatever reference is stored when it is read, so setParams
 * has to be called before the request runs. The response is logged and completed reports true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqAddChild extends BaseRequestWithVolley {
    private static final String TAG = ReqAddChild.class.getSimpleName();
    /**
     * Request body; it stays null until setParams is called.
     */
    private JSONObject params;

    public void setParams(JSONObject params) {
        Log.d(TAG, "params = " + params);
        this.params = params;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_CHILD_CREATE + getRestfulParams());
        return ApiConstant.API_PROFILE_CHILD_CREATE + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        // The method is given as the literal 11, not as a named Request.Method constant.
        return 11;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "ReqAddChild response = " + response);
        return true;
    }

    @Override
    protected JSONObject getJsonParams() {
        return params;
    }

    /**
     * Always yields an empty string, so the URL is exactly the create endpoint.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }

}
