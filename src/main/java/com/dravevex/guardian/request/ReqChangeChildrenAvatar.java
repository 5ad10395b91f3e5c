/*
 * Changes a child's avatar by POSTing childId and avatar as the string map returned from
 * getServiceParams to a fixed endpoint. Both setters need to be called before the request runs.
 * Response handling is left to the base class.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqChangeChildrenAvatar extends BaseRequestWithVolley {
    private static final String TAG = ReqChangeChildrenAvatar.class.getSimpleName();
    private String childId;
    private String avatar;

    @Override
    protected String getUrl() {
        return ApiConstant.API_PROFILE_CHANGE_CHILDREN_AVATAR;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        // Both keys are always present. A field never set is stored as a null value, which HashMap
        // permits. The map is logged before it is returned.
        Map<String, String> params = new HashMap<String, String>();
        params.put("childId", childId);
        params.put("avatar", avatar);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
