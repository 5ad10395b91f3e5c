/*
 * Builds a GET request for promotion activity news, appending the news id to the endpoint as a
 * "/news_id/<id>" path segment; the response hook only logs the body and reports true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqActivityNews extends BaseRequestWithVolley {

    private static final String TAG = ReqActivityNews.class.getSimpleName();

    private String newsId;

    @Override
    protected String getUrl() {
        String api = ApiConstant.API_PROMOTE_ACTIVITY_NEWS + getRestfulParams();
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
        StringBuilder params = new StringBuilder();
        // With no id set the suffix is empty and the bare endpoint is requested; otherwise id 42,
        // for example, gives "/news_id/42".
        if(newsId != null) {
            params.append("/").append("news_id").append("/").append(newsId);
        }
        return params.toString();
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

}
