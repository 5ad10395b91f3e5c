/*
 * Searches classes with a GET whose path is API_CLASS_TERM_SEARCH followed by one /key/value
 * segment per non-null filter. Setters store the school, recommended and public flags, paging
 * values and coordinates as raw strings. getRestfulParams reads them in a fixed order each time
 * getUrl runs. Values are appended exactly as given, with no escaping, so callers must supply
 * strings that are safe inside a path. completed logs the response and accepts it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 描述：班级-搜索班级
 */
public class ReqClassTermSearch extends BaseRequestWithVolley {

    private final static String TAG = ReqClassTermSearch.class.getSimpleName();

    private String schoolId;
    private String isRecommended;
    private String isPublic;
    private String limit;
    private String longitude;
    private String latitude;
    private String skip;

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setIsRecommended(String isRecommended) {
        this.isRecommended = isRecommended;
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
        Log.d(TAG, "URL:" + ApiConstant.API_CLASS_TERM_SEARCH + getRestfulParams());
        return ApiConstant.API_CLASS_TERM_SEARCH + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String data) {
        Log.d(TAG, "response = " + data);
        return true;
    }

    private String getRestfulParams() {
        // Segment order is school_id, is_recommended, is_public, skip, limit, longitude, latitude,
        // whatever order the setters were called in. For example, schoolId 7, skip 0 and limit 20
        // with the rest null give /school_id/7/skip/0/limit/20.
        StringBuilder paramsBuilder = new StringBuilder();
        // Each block tests only for null, so an empty string still emits its key followed by an
        // empty value segment.
        if (schoolId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("school_id");
            paramsBuilder.append("/");
            paramsBuilder.append(schoolId);
        }
        if (isRecommended != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("is_recommended");
            paramsBuilder.append("/");
            paramsBuilder.append(isRecommended);
        }
        if (isPublic != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("is_public");
            paramsBuilder.append("/");
            paramsBuilder.append(isPublic);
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
        // Longitude is appended before latitude, and both go in as the caller formatted them, so
        // their decimal form is whatever string was passed to the setter.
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
        return paramsBuilder.toString();
    }
}
