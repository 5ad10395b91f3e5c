/*
 * Builds a GET request for ads matching type, banner code, province and city, each sent as a
 * snake_case "/name/value" path segment after the endpoint constant. getUrl builds the suffix
 * twice, once for the log line and once for the return value. Both calls yield the same text
 * because getRestfulParams only reads fields. The response hook only logs the body and reports
 * true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqAdSearch extends BaseRequestWithVolley {

    private static final String TAG = ReqAdSearch.class.getSimpleName();

    private String type;
    private String contextId;
    private String province;
    private String city;
    private String limit;
    private String fromId;
    private String skip;
    private String bannerCode;

    @Override
    protected String getUrl() {
        Log.d(TAG,"URL:" + ApiConstant.API_AD_SEARCH + getRestfulParams());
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

    private String getRestfulParams() {
        // Pairs are added only for non-null values and always in the order type, banner_code,
        // province, city, whatever order the setters ran in. For example, bannerCode "home" and
        // province "Zhejiang" give "/banner_code/home/province/Zhejiang". With none of the four
        // set, the bare endpoint is requested.
        StringBuilder params = new StringBuilder();
        if(type != null) {
            params.append("/").append("type").append("/").append(type);
        }
        if(bannerCode != null) {
            params.append("/").append("banner_code").append("/").append(bannerCode);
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

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public void setBannerCode(String bannerCode) {
        this.bannerCode = bannerCode;
    }

}
