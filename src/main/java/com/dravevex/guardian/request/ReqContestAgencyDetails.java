/*
 * Fetches an agency's details within a contest via a GET on API_CONTEST_AGENCY_DETAILS. The agency
 * id and contest id are added as path segments by NetworkUtils.setRestfulParam. Both ids come from
 * setters and are read when getUrl runs. completed logs the response and accepts it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.NetworkUtils;

/**
 * 描述：赛事-机构详情
 */
public class ReqContestAgencyDetails extends BaseRequestWithVolley {

    private final static String TAG = ReqContestAgencyDetails.class.getSimpleName();

    private String contestId;
    private String agencyId;

    public void setContestId(String contestId) {
        this.contestId = contestId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_CONTEST_AGENCY_DETAILS + getRestfulParams();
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
        // The agency pair is appended before the contest pair, so the path carries agencyId first
        // and contestId second.
        NetworkUtils.setRestfulParam(paramsBuilder, "agencyId", agencyId);
        NetworkUtils.setRestfulParam(paramsBuilder, "contestId", contestId);
        return paramsBuilder.toString();
    }
}
