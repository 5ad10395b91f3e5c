/*
 * Builds a GET request for one news item: the endpoint constant followed by optional news_id and
 * format path segments. Chained setters fill the two fields, and the response is only logged and
 * reported as handled.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqContestNewsDetails extends BaseRequestWithVolley {

    private static final String TAG = ReqContestNewsDetails.class.getSimpleName();

    private String newsId;
    private String format;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_CONTEST_NEWS_DETAILS + getRestfulParams();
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
     * For example, newsId "42" with format left null gives "/news_id/42". With both fields null
     * the result is empty, and the URL is the bare endpoint.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        setRestfulParam(paramsBuilder, "news_id", newsId);
        setRestfulParam(paramsBuilder, "format", format);

        return paramsBuilder.toString();
    }

    /**
     * Skips a pair only when the value is null, so an empty string still writes "/key/". The value
     * is appended unencoded.
     */
    private void setRestfulParam(StringBuilder paramsBuilder, String key, String value) {
        if (value != null) {
            paramsBuilder.append("/");
            paramsBuilder.append(key);
            paramsBuilder.append("/");
            paramsBuilder.append(value);
        }
    }

    public ReqContestNewsDetails setNewsId(String newsId) {
        this.newsId = newsId;
        return this;
    }

    public ReqContestNewsDetails setFormat(String format) {
        this.format = format;
        return this;
    }
}
