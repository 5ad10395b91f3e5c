/*
 * Builds a GET request for a random ad, narrowed by type, province and city, which are sent as
 * "/name/value" path segments after the endpoint constant. The setters store the values, getUrl
 * joins them through getRestfulParams, and the response hook only logs the body and reports true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqAdRandom extends BaseRequestWithVolley {

    private static final String TAG = ReqAdRandom.class.getSimpleName();

    private String type;
    private String province;
    private String city;

    @Override
    protected String getUrl() {
        String api = ApiConstant.API_AD_RANDOM + getRestfulParams();
        Log.d(TAG, "URL:" + api);
        return api;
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

    private String getRestfulParams() {
        StringBuilder params = new StringBuilder();
        // Each pair is added only when its value is non-null, in the order type, province, city;
        // for example, type "2" with city "Hangzhou" and no province gives
        // "/type/2/city/Hangzhou". An empty string still emits the name with an empty value.
        if(type != null) {
            params.append("/").append("type").append("/").append(type);
        }
        if(province != null) {
            params.append("/").append("province").append("/").append(province);
        }
        if(city != null) {
            params.append("/").append("city").append("/").append(city);
        }
        return params.toString();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

}
