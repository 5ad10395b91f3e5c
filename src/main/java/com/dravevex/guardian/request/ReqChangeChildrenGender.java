/*
 * Changes a child's gender by POSTing gender and childId through getServiceParams to a fixed
 * endpoint. The setters have to run before the map is built, because it reads the fields at that
 * moment. Response handling is inherited.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqChangeChildrenGender extends BaseRequestWithVolley {
    private static final String TAG = ReqChangeChildrenGender.class.getSimpleName();
    private String gender;
    private String childId;

    @Override
    protected String getUrl() {
        return ApiConstant.API_CHILD_CHANGE_GENDER;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        // Each call builds a new map holding both keys, with null values for any field never set,
        // and logs it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gender", gender);
        params.put("childId", childId);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }
}
