/*
 * Posts the old and new password as a form to the change-password endpoint through the base
 * request class. Callers set both passwords, call startRequest and read the server's answer in
 * their OnRestListener.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the signed-in user's password; the old one must match.
 */
public class ReqChangePwd extends BaseRequestWithVolley {
    private static final String TAG = ReqChangePwd.class.getSimpleName();
    private String oldPassword;
    private String newPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_CHANGE_PWD);
        return ApiConstant.API_PROFILE_CHANGE_PWD;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<>();
        // A password left unset is null, and the base class drops null values, so the server gets
        // no such field rather than an empty one.
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        return params;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        // Always true, so onCompleted runs for every answer the server sends back; the listener
        // must read the answer's content to tell success from refusal.
        return true;
    }
}
