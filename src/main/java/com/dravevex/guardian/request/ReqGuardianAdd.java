/*
 * Sends a guardian-add request to a fixed endpoint with method code 11; its data goes in a JSON
 * body built by getJsonParams. The body carries mobile, role, name and avatar as strings, and
 * childId and studentId as JSON arrays. Each key is added only when its field is not null.
 * completed logs the response and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqGuardianAdd extends BaseRequestWithVolley {
    private static final String TAG = ReqGuardianAdd.class.getSimpleName();

    private String mobile;
    private String role;
    private JSONArray childId;
    private JSONArray studentId;
    private String name;
    private String avatar;

    private JSONObject params;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setChildId(JSONArray childId) {
        this.childId = childId;
    }

    public void setStudentId(JSONArray studentId) {
        this.studentId = studentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_PROFILE_GUARDIAN_ADD + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return 11;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);

        return true;
    }

    @Override
    protected JSONObject getJsonParams() {
        // A new object is built on each call and also kept in the params field, so the body
        // reflects the setters' values at the moment it is requested. For example, with only
        // mobile and role set, the body holds just those two keys.
        params = new JSONObject();
        try {
            if (mobile != null) {
                params.put("mobile", mobile);
            }

            if (role != null) {
                params.put("role", role);
            }

            if (childId != null) {
                params.put("childId", childId);
            }

            if (studentId != null) {
                params.put("studentId", studentId);
            }

            if (name != null) {
                params.put("name", name);
            }

            if (avatar != null) {
                params.put("avatar", avatar);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "params : " + params.toString());

        return params;
    }

    /**
     * This always returns an empty string, so getUrl returns the endpoint constant unchanged.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        return paramsBuilder.toString();
    }
}
