/*
 * Builds a GET request for the contest list endpoint whose address is the endpoint constant
 * followed by up to four path parameters: contest id, admission code, longitude and latitude.
 * Chained setters fill the fields. getUrl rebuilds the path from the fields' current values each
 * time it runs, so set the fields before the URL is read. The response is only logged and reported
 * as handled.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.NetworkUtils;

public class ReqContestList extends BaseRequestWithVolley {

    private static final String TAG = ReqContestList.class.getSimpleName();

    private String contestId;
    private String admissionCode;
    private String longitude;
    private String latitude;

    @Override
    protected String getUrl() {
        // The parameter string is appended to the endpoint constant with no separator added here,
        // so the final shape depends on how NetworkUtils.setRestfulParam writes each key and
        // value.
        String url = ApiConstant.API_CONTEST_LIST + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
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

    /**
     * Passes the four key and value pairs to the shared helper in a fixed order. Changing that
     * order changes the path the server receives.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        NetworkUtils.setRestfulParam(paramsBuilder, "contest_id", contestId);
        NetworkUtils.setRestfulParam(paramsBuilder, "admissionCode", admissionCode);
        NetworkUtils.setRestfulParam(paramsBuilder, "longitude", longitude);
        NetworkUtils.setRestfulParam(paramsBuilder, "latitude", latitude);

        return paramsBuilder.toString();
    }

    public ReqContestList setContestId(String contestId) {
        this.contestId = contestId;
        return this;
    }

    public ReqContestList setAdmissionCode(String admissionCode) {
        this.admissionCode = admissionCode;
        return this;
    }

    public ReqContestList setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public ReqContestList setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }
}
