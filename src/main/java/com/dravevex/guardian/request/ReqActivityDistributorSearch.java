/*
 * Describes a GET to the distributor-search endpoint, built from optional string filters stored by
 * the setters. getRestfulParams walks the filters in a fixed order: type, activity_id, keyword,
 * province, city, county, longitude, latitude, status, skip, limit. It appends "/name/value" for
 * each non-null filter. Only keyword is URL-encoded. For example, type "1", keyword "a b" and
 * limit "10" give "/type/1/keyword/a+b/limit/10".
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * PROMOTE (推广模块)
 *
 */
public class ReqActivityDistributorSearch extends BaseRequestWithVolley {

    private final static String TAG = ReqActivityDistributorSearch.class.getSimpleName();

    /**
     * Every filter stays null until its setter is called. A null filter adds nothing to the URL,
     * neither its name nor its value.
     */
    private String type;
    private String activityId;
    private String keyword;
    private String province;
    private String city;
    private String county;
    private String longitude;
    private String latitude;
    private String status;
    /**
     * skip and limit are strings appended verbatim, with no numeric check.
     */
    private String skip;
    private String limit;

    @Override
    protected String getUrl() {
        String resultURL =  ApiConstant.API_PROMOTE_ACTIVITY_DISTRIBUTOR_SEARCH+getRestfulParams();
        Log.d(TAG, "URL:" + resultURL);
        return resultURL;
    }

    @Override
    protected int getMethod() {
        return com.android.volley.Request.Method.GET;
    }

    @Override
    protected boolean completed(String result) {
        Log.d(TAG, "response = " + result);
        return true;
    }

    private String getRestfulParams() {

        StringBuilder paramsBuilder = new StringBuilder();

        // These blocks fix the segment order in the URL, whatever order the setters were called
        // in.
        if (type != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("type");
            paramsBuilder.append("/");
            paramsBuilder.append(type);
        }

        if (activityId != null) {
            paramsBuilder.append("/");
            // The path key is "activity_id", not the field name activityId.
            paramsBuilder.append("activity_id");
            paramsBuilder.append("/");
            paramsBuilder.append(activityId);
        }

        if (keyword != null){
            paramsBuilder.append("/");
            paramsBuilder.append("keyword");
            paramsBuilder.append("/");
            // Keyword is encoded as UTF-8 form data (spaces become "+"), so free text cannot add
            // extra "/" segments. Every other value is appended exactly as given.
            try {
                paramsBuilder.append(URLEncoder.encode(keyword,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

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

        if (county != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("county");
            paramsBuilder.append("/");
            paramsBuilder.append(county);
        }

        // Coordinates are appended as the caller formatted them. For example, "116.4" yields
        // "/longitude/116.4".
        if (longitude != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("longitude");
            paramsBuilder.append("/");
            paramsBuilder.append(longitude);
        }

        if (latitude != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("latitude");
            paramsBuilder.append("/");
            paramsBuilder.append(latitude);
        }

        if (status != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("status");
            paramsBuilder.append("/");
            paramsBuilder.append(status);
        }

        if (skip != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("skip");
            paramsBuilder.append("/");
            paramsBuilder.append(skip);
        }

        if (limit != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("limit");
            paramsBuilder.append("/");
            paramsBuilder.append(limit);
        }

        // When every filter is null, this returns "" and the URL is the bare endpoint constant.
        return paramsBuilder.toString();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * Pass raw text here. Encoding happens when the URL is built, so text that is already encoded
     * would be encoded twice.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

}
