/*
 * Renames a child by POSTing childId and name to a fixed endpoint. The URL and the parameter map
 * are both logged. Set both fields before the request builds its parameters. completed logs the
 * reply and returns true without parsing it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqChangeChildrenName extends BaseRequestWithVolley {
    private static final String TAG = ReqChangeChildrenName.class.getSimpleName();
    private String name;
    private String childId;

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CHILD_CHANGE_NAME);
        return ApiConstant.API_CHILD_CHANGE_NAME;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        // A new map is built on each call, so fields changed later show up the next time it is
        // built. An unset field is put as a null value.
        Map<String, String> params = new HashMap<String, String>();

        params.put("childId", childId);
        params.put("name", name);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    @Override
    protected boolean completed(String response) {
        // Accepts any reply, including an error body, since true is returned unconditionally.
        Log.d(TAG, "response = " + response);
        return true;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
