/*
 * Changes a child's birthday by POSTing birthday and childId through getServiceParams to a fixed
 * endpoint. The setters fill the fields that the map reads when it is built, so they must be
 * called first. completed is inherited unchanged.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqChangeChildrenBirthday extends BaseRequestWithVolley {
    private static final String TAG = ReqChangeChildrenBirthday.class.getSimpleName();
    private String birthday;
    private String childId;

    @Override
    protected String getUrl() {
        return ApiConstant.API_CHILD_CHANGE_BIRTHDDAY;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        // Both keys are always put, even when a field is still null. The map is logged before it
        // is returned.
        Map<String, String> params = new HashMap<String, String>();
        params.put("birthday", birthday);
        params.put("childId", childId);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    
    public void setChildId(String childId) {
        this.childId = childId;
    }
}
