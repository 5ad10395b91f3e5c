/*
 * Lists a user's favorite activities. Setters fill the user id, paging values and coordinates, and
 * getUrl appends each non-null one as a /name/value segment to the API_FAVORITE_ACTIVITY_LIST
 * constant. The reply is only logged, and completed returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 获取用户收藏活动列表
 * */
public class ReqGetActivityFavoriteList extends BaseRequestWithVolley {

    private static final String TAG = ReqGetActivityFavoriteList.class.getSimpleName();


    /**
     * All five fields are optional, and a null field is left out of the path.
     */
    private String userId; //用户的id值
    private String limit;
    private String skip;
    private String longitude;
    private String latitude;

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
        String url = ApiConstant.API_FAVORITE_ACTIVITY_LIST + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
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
     * Segments always come in the order user_id, limit, skip, longitude, latitude, whatever order
     * the setters were called in. Example: userId 8, limit 10 and skip 20, with no coordinates,
     * give /user_id/8/limit/10/skip/20.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        if (userId != null) {
            paramsBuilder.append("/")
                    .append("user_id")
                    .append("/")
                    .append(userId);
        }
        if (limit != null) {
            paramsBuilder.append("/")
                    .append("limit")
                    .append("/")
                    .append(limit);
        }
        if (skip != null) {
            paramsBuilder.append("/")
                    .append("skip")
                    .append("/")
                    .append(skip);
        }
        // The two coordinates are checked separately, so setting only one of them sends a single
        // coordinate segment.
        if (longitude != null) {
            paramsBuilder.append("/")
                    .append("longitude")
                    .append("/")
                    .append(longitude);
        }
        if (latitude != null) {
            paramsBuilder.append("/")
                    .append("latitude")
                    .append("/")
                    .append(latitude);
        }
        return paramsBuilder.toString();
    }

}
