/*
 * Updates the parent's avatar by POSTing one avatar value to a fixed endpoint. setAvatar supplies
 * the field that getServiceParams reads, so it must be called first. completed is inherited.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqChangeParentAvatar extends BaseRequestWithVolley {
    private static final String TAG = ReqChangeParentAvatar.class.getSimpleName();
    private String avatar;

    @Override
    protected String getUrl() {
        return ApiConstant.API_PROFILE_CHANGE_PARENT_AVATAR;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        // The single avatar key is always present, with null if the field is unset. The map is
        // logged before it is returned.
        Map<String, String> params = new HashMap<String, String>();
        params.put("avatar", avatar);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
