/*
 * Builds a GET request that searches promotion activity news, sending each filter as a snake_case
 * "/name/value" path segment after the endpoint. The setters store the filters, and getUrl asks
 * getRestfulParams to join the non-null ones in a fixed order. Two requests with the same filters
 * therefore produce the same URL whatever order the setters ran in. The response hook only logs
 * the body and reports true.
 */
package com.dravevex.guardian.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqActivityNewsSearch extends BaseRequestWithVolley {

    private static final String TAG = ReqActivityNewsSearch.class.getSimpleName();

    private String sponsorId;
    private String activityId;
    private String stageId;
    private String levelId;
    private String timeFrom;
    private String timeTo;
    private String keyword;
    private String status;
    private String fromId;
    private String skip;
    private String limit;

    @Override
    protected String getUrl() {
        String api = ApiConstant.API_PROMOTE_ACTIVITY_NEWS_SEARCH + getRestfulParams();
        Log.d(TAG, "URL:" + api);
        return api;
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

    private String getRestfulParams() {
        // Each filter is tested against null only: an unset filter is skipped, while an empty
        // string still emits its name followed by an empty value.
        StringBuilder params = new StringBuilder();
        if(sponsorId != null) {
            params.append("/").append("sponsor_id").append("/").append(sponsorId);
        }
        if(activityId != null) {
            params.append("/").append("activity_id").append("/").append(activityId);
        }
        if(stageId != null) {
            params.append("/").append("stage_id").append("/").append(stageId);
        }
        if(levelId != null) {
            params.append("/").append("level_id").append("/").append(levelId);
        }
        // The time bounds are appended as given, with no format check or encoding, so callers
        // supply them in the form the endpoint expects and free of "/".
        if(timeFrom != null) {
            params.append("/").append("time_from").append("/").append(timeFrom);
        }
        if(timeTo != null) {
            params.append("/").append("time_to").append("/").append(timeTo);
        }
        // The keyword is URL-encoded, so reserved characters stay within its own path segment.
        if(keyword != null) {
            // Uri.encode writes a space as "%20", so "summer camp" becomes
            // "/keyword/summer%20camp".
            params.append("/").append("keyword").append("/").append(Uri.encode(keyword));
        }
        if(status != null) {
            params.append("/").append("status").append("/").append(status);
        }
        if(fromId != null) {
            params.append("/").append("from_id").append("/").append(fromId);
        }
        // fromId, skip and limit close the path in that order; for example, skip 20 and limit 10
        // add "/skip/20/limit/10".
        if(skip != null) {
            params.append("/").append("skip").append("/").append(skip);
        }
        if(limit != null) {
            params.append("/").append("limit").append("/").append(limit);
        }
        return params.toString();
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

}
