/*
 * Asks the settings endpoint for the latest app version with a GET that has no parameters.
 * completed logs the response and returns true without interpreting it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqAppLatestVersion extends BaseRequestWithVolley {
    private static final String TAG = ReqAppLatestVersion.class.getSimpleName();

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_SETTING_APP_LATEST_VERSION + getRestfulParams());
        return ApiConstant.API_SETTING_APP_LATEST_VERSION + getRestfulParams();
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

    /**
     * Builds nothing, so the URL is the bare latest-version endpoint even though getUrl calls this
     * twice.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }

}
