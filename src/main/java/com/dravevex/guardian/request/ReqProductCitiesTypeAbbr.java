/*
 * Issues a GET to API_PROMOTE_PRODUCT_CITIES_TYPE_ABBR with no parameters; completed logs whatever
 * comes back and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqProductCitiesTypeAbbr extends BaseRequestWithVolley {
    private static final String TAG = ReqProductCitiesTypeAbbr.class.getSimpleName();

    @Override
    protected String getUrl() {
        // The URL is built once and reused for the log and the return. Since getRestfulParams
        // always returns an empty string, the URL is the constant alone.
        String url = ApiConstant.API_PROMOTE_PRODUCT_CITIES_TYPE_ABBR + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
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

    private String getRestfulParams()
    {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }
}
