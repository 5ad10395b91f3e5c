/*
 * Looks up invitees with a GET request whose path can carry the inviter: setInviterId stores the
 * id, and getUrl joins the search endpoint with the segment built by getRestfulParams. No form
 * fields are sent.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqInviteeSearch extends BaseRequestWithVolley{
    private static final String TAG = ReqInviteeSearch.class.getSimpleName();
    private String inviterId;

    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_INVITEE_SEARCH + getRestfulParams());
        return ApiConstant.API_INVITEE_SEARCH + getRestfulParams();
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        // With no inviter set, the suffix is empty and the bare endpoint is used; with id 42 the
        // suffix is /inviter_id/42.
        if (inviterId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("inviter_id");
            paramsBuilder.append("/");
            paramsBuilder.append(inviterId);
        }
        return paramsBuilder.toString();
    }
}
