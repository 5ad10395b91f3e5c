/*
 * Builds a lookup request to API_CITY_REGION_LOCATE whose path carries up to four key/value pairs:
 * code, name, longitude and latitude. Callers fill any of them through the setters, getUrl appends
 * the path built through NetworkUtils.setRestfulParam and logs it, and completed only logs the
 * response body and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.NetworkUtils;

public class ReqRegionLocate extends BaseRequestWithVolley {

    private static final String TAG = ReqRegionLocate.class.getSimpleName();

    private String code;
    private String name;
    private String longitude;
    private String latitude;

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_CITY_REGION_LOCATE + getRestfulParams();
        Log.d(TAG, "URL:" + API);
        return API;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Every pair goes through NetworkUtils.setRestfulParam into the same builder in the fixed
     * order code, name, longitude, latitude; how that helper treats a null or empty value decides
     * whether a key appears at all.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        NetworkUtils.setRestfulParam(paramsBuilder, "code", code);
        NetworkUtils.setRestfulParam(paramsBuilder, "name", name);
        NetworkUtils.setRestfulParam(paramsBuilder, "longitude", longitude);
        NetworkUtils.setRestfulParam(paramsBuilder, "latitude", latitude);
        return paramsBuilder.toString();
    }

}
