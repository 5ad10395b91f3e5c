/*
 * Builds a GET request for the ad search endpoint. The URL always ends in the fixed segments
 * /type/promote/banner_code/distributor. The overridden hooks supply the URL and the Volley
 * method, and the response is only logged.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqAdSearchBanner extends BaseRequestWithVolley {
    private static final String TAG = ReqAdSearchBanner.class.getSimpleName();

    @Override
    protected String getUrl() {
        // getRestfulParams runs once for the log and again for the return value; both calls build
        // the same fixed string.
        Log.d(TAG, "URL:" + ApiConstant.API_AD_SEARCH + getRestfulParams());
        return ApiConstant.API_AD_SEARCH + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    /**
     * Appends one pair as two path segments, so key type with value promote adds /type/promote.
     * Values are appended as given, with no encoding.
     */
    private void setRestfulParam (StringBuilder paramsBuilder, String key, String value) {
        paramsBuilder.append("/");
        paramsBuilder.append(key);
        paramsBuilder.append("/");
        paramsBuilder.append(value);
    }

    /**
     * The order of the calls sets the order in the path: type comes before banner_code.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        setRestfulParam(paramsBuilder, "type", "promote");
        setRestfulParam(paramsBuilder, "banner_code", "distributor");
        return paramsBuilder.toString();
    }

}
