/*
 * Builds the favourite school list request for one user, with paging and location filters. It uses
 * the same "/key/value" path scheme as the course favourite list but a school endpoint. The
 * setters can be called in any order, because getRestfulParams fixes the pair order and skips null
 * values. This class does not override completed.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGetSchoolFavoriteList extends BaseRequestWithVolley {
    private static final String TAG = ReqGetSchoolFavoriteList.class.getSimpleName();

    private String userId;
    private String latitude;
    private String longitude;
    private String limit;
    private String skip;

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_FAVORITE_SCHOOL_LIST + getRestfulParams());
        return ApiConstant.API_FAVORITE_SCHOOL_LIST + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * The order is user_id, limit, skip, longitude, latitude. For example, user "u1" and latitude
     * "25.0" alone give "/user_id/u1/latitude/25.0". Passing null to a setter removes that pair
     * again.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        if (userId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("user_id");
            paramsBuilder.append("/");
            paramsBuilder.append(userId);
        }

        if (limit != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("limit");
            paramsBuilder.append("/");
            paramsBuilder.append(limit);
        }

        if (skip != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("skip");
            paramsBuilder.append("/");
            paramsBuilder.append(skip);
        }

        // Longitude is written before latitude. If only one of the two is set, only that pair
        // appears.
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
