/*
 * Builds a request, marked @Deprecated, to ApiConstant.API_PROFILE_USER_INVITATION_SEND. Its URL
 * carries a single /by/<value> segment, and its JSON body is rebuilt from the setter fields on
 * each getJsonParams call. completed logs the response and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ReqUserInvitationSend extends BaseRequestWithVolley {

    /**
     * Every getJsonParams call overwrites this with a fresh object, so nothing put into it earlier
     * survives; the fields below are the actual inputs.
     */
    private JSONObject params;
    private String by;
    private String type;
    private String userId;
    private String mobile;
    private String email;
    private String role;
    private JSONArray targetId;

    public void setBy(String by) {
        this.by = by;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTargetId(JSONArray targetId) {
        this.targetId = targetId;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_USER_INVITATION_SEND + getRestfulParams());
        return ApiConstant.API_PROFILE_USER_INVITATION_SEND + getRestfulParams();
    }

    private static final String TAG = ReqUserInvitationSend.class.getSimpleName();

    @Override
    protected int getMethod() {
        return 11;
    }

    @Override
    protected boolean completed(String str) {
        Log.d(TAG, "response = " + str);
        return true;
    }

    /**
     * type is always sent; the other fields only when set.
     */
    @Override
    protected JSONObject getJsonParams() {
        params = new JSONObject();
        try {

            params.put("type", type);
            if(null != userId) {
                params.put("userId", userId);
            }
            if(null != mobile) {
                params.put("mobile", mobile);
            }
            if(null != email) {
                params.put("email", email);
            }
            // targetId is sent only when it is non-null and holds at least one element, so an
            // empty JSONArray is dropped just like an unset one.
            if(null != targetId && targetId.length() != 0) {
                params.put("targetId", targetId);
            }
            if(null != role) {
                params.put("role", role);
            }
        } catch (JSONException e) {
            // A JSONException stops the remaining puts, but the keys already added are still
            // logged and returned.
            e.printStackTrace();
        }

        Log.d(TAG, "params : " + params.toString());
        return params;
    }

    private String getRestfulParams() {

        // An unset by appears in the URL as /by/null.
        return "/by/" + by;
    }
}
