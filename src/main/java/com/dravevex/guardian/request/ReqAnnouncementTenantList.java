/*
 * Fetches the tenant announcement list with a GET to a fixed endpoint. getUrl appends a parameter
 * path that is always empty, and completed logs the response and reports true without inspecting
 * it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqAnnouncementTenantList extends BaseRequestWithVolley {
    private static final String TAG = ReqAnnouncementTenantList.class.getSimpleName();

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_ANNOUNCEMENT_TENANT_LIST + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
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
     * No pairs are added, so the logged and returned string is empty and the URL equals the
     * endpoint constant.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        Log.d(TAG, "params:" + paramsBuilder.toString());
        return paramsBuilder.toString();
    }

}
