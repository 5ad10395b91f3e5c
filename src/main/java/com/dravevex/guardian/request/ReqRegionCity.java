/*
 * Builds a deprecated request whose URL is API_CITY_REGION_CITY plus longitude and latitude path
 * segments; completed only logs the raw response body and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

@Deprecated
public class ReqRegionCity extends BaseRequestWithVolley {

    private static final String TAG = ReqRegionCity.class.getSimpleName();

    private String longitude;
    private String latitude;

    @Override
    protected String getUrl() {
        // The path is built twice, once for the log and once for the return value; both read the
        // same fields, so they match unless a setter runs in between.
        Log.d(TAG, "URL:" + ApiConstant.API_CITY_REGION_CITY + getRestfulParams());
        return ApiConstant.API_CITY_REGION_CITY + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    /**
     * Both pairs are always present, longitude first, with no encoding; an unset coordinate
     * becomes the text null, e.g. /longitude/113.2/latitude/null.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("/longitude/").append(longitude)
                     .append("/latitude/").append(latitude);
        return paramsBuilder.toString();
    }

}
