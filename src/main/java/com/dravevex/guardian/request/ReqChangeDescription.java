/*
 * Updates the user's description by POSTing a single signature value to a fixed endpoint.
 * setSignature must run before the parameters are built. Response handling is inherited.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqChangeDescription extends BaseRequestWithVolley {
    private static final String TAG = ReqChangeDescription.class.getSimpleName();
    private String signature;

    @Override
    protected String getUrl() {
        return ApiConstant.API_PROFILE_CHANGE_DESCRIPTION;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        // The map holds only the signature key; if setSignature was never called its value is
        // null. The map is logged before it is returned.
        Map<String, String> params = new HashMap<String, String>();
        params.put("signature", signature);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
