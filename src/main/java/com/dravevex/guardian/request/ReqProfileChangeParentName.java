package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the parent's new name to the name endpoint, with no path parameters. completed is not
 * overridden, so the base class handles the response.
 */
public class ReqProfileChangeParentName extends BaseRequestWithVolley {
    private static final String TAG = ReqProfileChangeParentName.class.getSimpleName();

    private String name;

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_CHANGE_PARENT_NAME + getRestfulParams());
        return ApiConstant.API_PROFILE_CHANGE_PARENT_NAME + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        return params;
    }

    /**
     * Always returns an empty string, so the URL is API_PROFILE_CHANGE_PARENT_NAME alone.
     */
    private String getRestfulParams() {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }

    public void setName(String name) {
        this.name = name;
    }
}
