/*
 * Fetches one contest's details with a GET whose URL is API_CONTEST plus contest_id, longitude and
 * latitude path segments. The setters return this, so a caller can chain them before the request
 * builds its URL. getRestfulParams then reads the three fields through the local setRestfulParam.
 * completed logs the body and reports success.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 描述：赛事-赛事详情
 */
public class ReqContest extends BaseRequestWithVolley {

    private final static String TAG = ReqContest.class.getSimpleName();

    private String contestId;
    private String longitude;
    private String latitude;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_CONTEST + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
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
        StringBuilder paramsBuilder = new StringBuilder();
        setRestfulParam(paramsBuilder, "contest_id", contestId);
        setRestfulParam(paramsBuilder, "longitude", longitude);
        setRestfulParam(paramsBuilder, "latitude", latitude);
        return paramsBuilder.toString();
    }

    private void setRestfulParam(StringBuilder paramsBuilder, String key, String value) {
        // Only null skips a pair, so an empty string still adds /key/ with no value. For example,
        // contestId 5 with no coordinates gives /contest_id/5.
        if (value != null) {
            paramsBuilder.append("/");
            paramsBuilder.append(key);
            paramsBuilder.append("/");
            paramsBuilder.append(value);
        }
    }

    /**
     * Returns this so calls can be chained, as in setContestId(id).setLongitude(x).setLatitude(y).
     */
    public ReqContest setContestId(String contestId) {
        this.contestId = contestId;
        return this;
    }

    public ReqContest setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public ReqContest setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }
}
