/*
 * Marked deprecated. It requests the API_CITY_LIST constant as-is, because getRestfulParams reads
 * no fields and returns an empty string, and completed logs the reply and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 获取城市列表
 *
 */
@Deprecated
public class ReqGetCityList extends BaseRequestWithVolley {

    private static final String TAG = ReqGetCityList.class.getSimpleName();

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CITY_LIST + getRestfulParams());
        return ApiConstant.API_CITY_LIST + getRestfulParams();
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

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }
}
