/*
 * Enrolls a child in a class. The three setters fill fields that getServiceParams returns as a
 * key-value map for the base class to send. The URL is just API_PROFILE_CHILD_JOIN_CLASS, because
 * the path suffix is always empty. completed reports success for any response without logging it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqChildJoinClass extends BaseRequestWithVolley {
    private static final String TAG = ReqChildJoinClass.class.getSimpleName();

    private String childId;
    private String classId;
    private String joinDate;

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_CHILD_JOIN_CLASS + getRestfulParams());
        return ApiConstant.API_PROFILE_CHILD_JOIN_CLASS + getRestfulParams();
    }

    @Override
    protected Map<String, String> getServiceParams() {

        // A new HashMap is built on every call. Unset fields are stored as null values under their
        // keys rather than being left out.
        Map<String, String> params = new HashMap<>();

        // These keys are camelCase, unlike the snake_case names the neighbouring requests use in
        // their paths.
        params.put("childId", childId);
        params.put("classId", classId);
        params.put("joinDate", joinDate);

        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    /**
     * This override is public, while the sibling requests keep getMethod protected; Java allows an
     * override to widen access.
     */
    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    protected boolean completed(String responseString) {
        return true;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        return paramsBuilder.toString();

    }
}
