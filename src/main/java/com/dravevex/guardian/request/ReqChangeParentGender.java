/*
 * Updates the parent's gender by POSTing one gender value to a fixed endpoint. setGender must be
 * called before the parameters are built. Response handling comes from the base class.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqChangeParentGender extends BaseRequestWithVolley {
    private static final String TAG = ReqChangeParentGender.class.getSimpleName();
    private String gender;

    @Override
    protected String getUrl() {
        return ApiConstant.API_PROFILE_CHANGE_PARENT_GENDER;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        // The map holds only gender, null when the field was never set, and is logged on each
        // call.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gender", gender);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
