/*
 * Posts a reminder for one invitation: the caller sets the invitation id, then getMethod, getUrl
 * and getServiceParams supply POST, the fixed remind endpoint and a single invitationId form field
 * to BaseRequestWithVolley.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送邀请的
 */
public class ReqInviteeRemind extends BaseRequestWithVolley {
    private static final String TAG = ReqInviteeRemind.class.getSimpleName();
    private String invitationId;

    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_INVITEE_REMIND);
        return ApiConstant.API_INVITEE_REMIND;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<>();
        // The key is written even when setInvitationId was never called, so the field can carry a
        // null value.
        params.put("invitationId", invitationId);
        return params;
    }
}
