/*
 * Builds a request whose URL is API_RECOMMEND_SCHOOLS followed by province and city path segments,
 * taken from the two setters, which should run before the base class asks for the URL.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqRecommendSchools extends BaseRequestWithVolley {

    private static final String TAG = ReqRecommendSchools.class.getSimpleName();

    private String province;
    private String city;

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_RECOMMEND_SCHOOLS + getRestfulParams();
        Log.d(TAG, "URL:" + API);
        return API;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * Both pairs are always written, province first; a field left unset is appended by
     * StringBuilder as the text null, e.g. province P alone gives /province/P/city/null.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("/province/").append(province)
                     .append("/city/").append(city);
        return paramsBuilder.toString();
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

}
