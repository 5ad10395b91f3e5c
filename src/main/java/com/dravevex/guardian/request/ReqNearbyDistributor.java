/*
 * Builds a GET request for nearby distributors. Its filters travel as /name/value path segments
 * after API_NEAR_BY_DISTRIBUTOR rather than as a query string. Callers set any of the seven string
 * filters through the setters before the URL is read, and getUrl then joins the constant with
 * getRestfulParams. completed only logs the raw response and returns true, leaving the body
 * unparsed.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqNearbyDistributor extends BaseRequestWithVolley {
    private static final String TAG = ReqNearbyDistributor.class.getSimpleName();

    /**
     * Every filter starts null and stays so until its setter runs; a null filter contributes no
     * segment.
     */
    private String province;
    private String city;
    private String isPublic;
    private String limit;
    private String longitude;
    private String latitude;
    private String skip;

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    @Override
    protected String getUrl() {
        // getRestfulParams is built twice, once for the log and once for the return value; both
        // calls give the same string because it only reads fields.
        Log.d(TAG, "URL:" + ApiConstant.API_NEAR_BY_DISTRIBUTOR + getRestfulParams());
        return ApiConstant.API_NEAR_BY_DISTRIBUTOR + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String jsonString) {
        Log.d(TAG, "response = " + jsonString);
        return true;
    }

    /**
     * Appends one pair per non-null field in a fixed order: province, city, isPublic, limit,
     * longitude, latitude, skip. For example province "GD" and limit "10" give
     * "/province/GD/limit/10". Values go in unencoded, and an empty string still yields a pair, as
     * in "/city/". With all fields null the result is empty and the URL is the bare constant.
     */
    private String getRestfulParams()
    {
        StringBuilder builder = new StringBuilder();
        if(province != null) {
            builder.append("/").append("province")
                    .append("/").append(province);
        }
        if(city != null) {
            builder.append("/").append("city")
                    .append("/").append(city);
        }
        if(isPublic != null) {
            builder.append("/").append("isPublic")
                    .append("/").append(isPublic);
        }
        if(limit != null) {
            builder.append("/").append("limit")
                    .append("/").append(limit);
        }
        if(longitude != null) {
            builder.append("/").append("longitude")
                    .append("/").append(longitude);
        }
        if(latitude != null) {
            builder.append("/").append("latitude")
                    .append("/").append(latitude);
        }
        if(skip != null) {
            builder.append("/").append("skip")
                    .append("/").append(skip);
        }
        return builder.toString();
    }

}
