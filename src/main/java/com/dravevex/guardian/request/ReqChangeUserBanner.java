/*
 * Changes the user's banner by POSTing one banner value to a fixed endpoint. setBanner must be
 * called before getServiceParams reads the field. completed is left to the base class.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqChangeUserBanner extends BaseRequestWithVolley {
    private static final String TAG = ReqChangeUserBanner.class.getSimpleName();
    private String banner;

    @Override
    protected String getUrl() {
        return ApiConstant.API_MAIN_CHANGE_BANNER;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        // The map always holds the banner key, with null when the field was never set. The map is
        // logged before it is returned.
        Map<String, String> params = new HashMap<String, String>();
        params.put("banner", banner);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
