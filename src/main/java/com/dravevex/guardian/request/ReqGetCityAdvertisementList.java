/*
 * Requests advertisements for a province and city by appending /province/<p>/city/<c> to the
 * API_CITY_AD_LIST constant. getUrl logs this URL and returns it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 获取城市广告列表
 *
 */
public class ReqGetCityAdvertisementList extends BaseRequestWithVolley {

    private static final String TAG = ReqGetCityAdvertisementList.class
            .getSimpleName();
    private String province;
    private String city;

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CITY_AD_LIST + getRestfulParams());
        return ApiConstant.API_CITY_AD_LIST + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * The builder starts with the leading slash, and both segments are always written. Example:
     * province ZJ and city HZ give /province/ZJ/city/HZ. An unset field appears as null, and
     * values are not URL-encoded.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder("/");
        paramsBuilder.append("province").append("/");
        paramsBuilder.append(province).append("/");
        paramsBuilder.append("city").append("/");
        paramsBuilder.append(city);
        return paramsBuilder.toString();
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

}
