/*
 * Requests popular search keywords for a region. The province and the city, when set, become
 * "/province/<value>" and then "/city/<value>" on the endpoint. completed logs the response and
 * returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqHotKeyWords extends BaseRequestWithVolley {
    private static final String TAG = ReqHotKeyWords.class.getSimpleName();

    private String province;
    private String city;

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CITY_HOT_KEYWORDS + getRestfulParams());
        return ApiConstant.API_CITY_HOT_KEYWORDS + getRestfulParams();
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

        // Each part is optional and independent of the other. For example, province "P" with city
        // null gives "/province/P". City alone gives "/city/<value>" with no province pair.
        if (province != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("province");
            paramsBuilder.append("/");
            paramsBuilder.append(province);
        }

        if (city != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("city");
            paramsBuilder.append("/");
            paramsBuilder.append(city);
        }

        return paramsBuilder.toString();
    }
}
