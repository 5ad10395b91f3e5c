/*
 * Changes the stored relation by POSTing one relation value to a fixed profile endpoint.
 * setRelation has to run before the parameters are built. Response handling is inherited from the
 * base class.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqChangeRelation extends BaseRequestWithVolley {
    private static final String TAG = ReqChangeRelation.class.getSimpleName();
    private String relation;

    @Override
    protected String getUrl() {
        return ApiConstant.API_PROFILE_CHANGE_RELATION;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        // The single relation key is always present, null if the setter was skipped. The map is
        // logged on each call.
        Map<String, String> params = new HashMap<String, String>();
        params.put("relation", relation);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
