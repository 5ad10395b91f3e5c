/*
 * Builds a request to ApiConstant.API_PROMOTE_USER_PREFERENCES_SET whose URL is the bare constant
 * and whose body is the JSONObject given to setParams, which getJsonParams returns as it is.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqUserPreferencesSet extends BaseRequestWithVolley {

    private JSONObject params;

    public void setParams(JSONObject params) {
        this.params = params;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROMOTE_USER_PREFERENCES_SET + getRestfulParams());
        return ApiConstant.API_PROMOTE_USER_PREFERENCES_SET + getRestfulParams();
    }

    private static final String TAG = ReqUserPreferencesSet.class.getSimpleName();

    @Override
    protected int getMethod() {
        return 11;
    }

    @Override
    protected boolean completed(String str) {
        Log.d(TAG, "response = " + str);
        return true;
    }

    @Override
    protected JSONObject getJsonParams() {
        // params is dereferenced for the log, so setParams must be called with a non-null object
        // before the body is requested.
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    private String getRestfulParams() {

        // Always empty, which leaves the URL as the constant alone.
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }
}
