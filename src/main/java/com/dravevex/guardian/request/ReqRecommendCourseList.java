/*
 * Fetches the city's recommended course list with a GET to API_CITY_GUESS_YOU_LIKE_LIST, with
 * location and paging as /name/value path segments. The setters fill the fields, getUrl joins the
 * constant with getRestfulParams, and completed logs the raw response and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

public class ReqRecommendCourseList extends BaseRequestWithVolley {
    private static final String TAG = ReqRecommendCourseList.class.getSimpleName();

    private String province;
    private String city;
    private String longitude;
    private String latitude;
    private String minDistance;
    private String fromId;
    private String limit;

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setMinDistance(String minDistance) {
        this.minDistance = minDistance;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CITY_GUESS_YOU_LIKE_LIST + getRestfulParams());
        return ApiConstant.API_CITY_GUESS_YOU_LIKE_LIST + getRestfulParams();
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
     * Province is optional and only null-checked, and city, longitude and latitude are always
     * appended. limit, min_distance and from_id are added only when ValidateUtils.isEmpty reports
     * them as not empty.
     */
    private String getRestfulParams()
    {
        StringBuilder builder = new StringBuilder();
        if(province != null) {
            builder.append("/")
                    .append("province").append("/")
                    .append(province);
        }

        // These three pairs have no check, so StringBuilder writes an unset one as "null"; with
        // only city "SZ" set, the path gets "/city/SZ/longitude/null/latitude/null".
        builder.append("/").append("city").append("/").append(city)
                .append("/").append("longitude").append("/").append(longitude)
                .append("/").append("latitude").append("/").append(latitude);
        // Paging pairs follow the location, and min_distance and from_id use snake_case names, so
        // limit "20" and fromId "c9" add "/limit/20/from_id/c9".
        if(!ValidateUtils.isEmpty(limit)) {
            builder.append("/").append("limit").append("/").append(limit);
        }
        if(!ValidateUtils.isEmpty(minDistance)) {
            builder.append("/").append("min_distance").append("/").append(minDistance);
        }
        if(!ValidateUtils.isEmpty(fromId)) {
            builder.append("/").append("from_id").append("/").append(fromId);
        }
        return builder.toString();
    }
}
