/*
 * Fetches recommended products for a province and city with a GET to API_RECOMMEND_PRODUCTS.
 * completed is not overridden, so the base class handles the response.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqRecommendProducts extends BaseRequestWithVolley {
    private static final String TAG = ReqRecommendProducts.class.getSimpleName();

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
        String url = ApiConstant.API_RECOMMEND_PRODUCTS + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    private String getRestfulParams()
    {
        // Both pairs are always sent, province first and then city, and string concatenation turns
        // an unset field into the text "null" in the path.
        return "/province/" + province + "/city/" + city;
    }
}
