/*
 * Issues a GET to API_PROMOTE_PRODUCT_CITIES with no parameters; completed logs whatever comes
 * back and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqProductCities extends BaseRequestWithVolley {
    private static final String TAG = ReqProductCities.class.getSimpleName();

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROMOTE_PRODUCT_CITIES + getRestfulParams());
        return ApiConstant.API_PROMOTE_PRODUCT_CITIES + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String jsonString) {
        Log.d(TAG, "response = " + jsonString);
        return true;
    }

    /**
     * Always returns an empty string, so the URL equals API_PROMOTE_PRODUCT_CITIES; a segment
     * added here would follow the constant directly and needs its own leading slash.
     */
    private String getRestfulParams()
    {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }
}
