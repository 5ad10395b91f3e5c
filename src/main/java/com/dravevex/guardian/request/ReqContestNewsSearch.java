/*
 * Builds a GET request that searches contest news. The path is the endpoint constant followed by
 * optional contest_id and type segments. Chained setters fill the two fields, and the response is
 * only logged and reported as handled.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqContestNewsSearch extends BaseRequestWithVolley {

    private static final String TAG = ReqContestNewsSearch.class.getSimpleName();

    private String contestId;
    private String type;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_CONTEST_NEWS_SEARCH + getRestfulParams();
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
     * Contest id is always written before type. For example, contestId "7" and type "notice" give
     * "/contest_id/7/type/notice".
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        setRestfulParam(paramsBuilder, "contest_id", contestId);
        setRestfulParam(paramsBuilder, "type", type);

        return paramsBuilder.toString();
    }

    /**
     * Writes "/key/value" only for non-null values. An empty string still emits the key, and
     * values are appended without URL encoding.
     */
    private void setRestfulParam(StringBuilder paramsBuilder, String key, String value) {
        if (value != null) {
            paramsBuilder.append("/");
            paramsBuilder.append(key);
            paramsBuilder.append("/");
            paramsBuilder.append(value);
        }
    }

    public ReqContestNewsSearch setContestId(String contestId) {
        this.contestId = contestId;
        return this;
    }

    public ReqContestNewsSearch setType(String type) {
        this.type = type;
        return this;
    }

}
