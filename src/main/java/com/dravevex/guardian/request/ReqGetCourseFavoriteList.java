/*
 * Builds the favourite course list request for one user, with paging (limit, skip) and a location
 * (longitude, latitude). All values are strings and are written into the path as "/key/value"
 * pairs. The pair order is fixed by getRestfulParams, not by the setters or the field order. Null
 * values are dropped. completed logs the response and returns true without inspecting it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGetCourseFavoriteList extends BaseRequestWithVolley {
    private static final String TAG = ReqGetCourseFavoriteList.class.getSimpleName();

    private String userId;
    private String latitude;
    private String longitude;
    private String limit;
    private String skip;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_FAVORITE_COURSE_LIST + getRestfulParams());
        return ApiConstant.API_FAVORITE_COURSE_LIST + getRestfulParams();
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

    /**
     * The order is user_id, limit, skip, longitude, latitude, so longitude comes before latitude
     * in the path. For example, user "u1", limit "10", skip "0", longitude "121.5" and latitude
     * "25.0" give "/user_id/u1/limit/10/skip/0/longitude/121.5/latitude/25.0".
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        if (userId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("user_id");
            paramsBuilder.append("/");
            paramsBuilder.append(userId);
        }

        // Limit and skip are passed through as given. Nothing here checks that they are numbers.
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
