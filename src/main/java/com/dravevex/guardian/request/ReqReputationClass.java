/*
 * Builds a paged request to API_REPUTATION_CLASS, adding skip and limit path segments only for the
 * values a caller has set.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqReputationClass extends BaseRequestWithVolley {

    private static final String TAG = ReqReputationClass.class.getSimpleName();

    /**
     * Both are kept as strings and copied into the URL unchanged; null means the segment is left
     * out.
     */
    private String skip;
    private String limit;

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_REPUTATION_CLASS + getRestfulParams();
        Log.d(TAG, "URL:" + API);
        return API;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    /**
     * Null is the only test, so an empty string still yields a segment: skip "" with limit 10
     * gives /skip//limit/10, while skip 20 alone gives /skip/20.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        if (skip != null) {
            paramsBuilder.append("/").append("skip").append("/").append(skip);
        }
        if (limit != null) {
            paramsBuilder.append("/").append("limit").append("/").append(limit);
        }
        return paramsBuilder.toString();
    }

}
