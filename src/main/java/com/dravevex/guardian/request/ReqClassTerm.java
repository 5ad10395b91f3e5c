/*
 * Requests one class's details with a GET whose URL is API_CLASS_TERM followed by an optional
 * /term_id/<id> segment. termId is set through its setter before getUrl is read. getUrl builds the
 * suffix twice, once for the log and once for the returned value.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 描述：班级-班级详情
 */
public class ReqClassTerm extends BaseRequestWithVolley {

    private final static String TAG = ReqClassTerm.class.getSimpleName();

    private String termId;

    public void setTermId(String termId) {
        this.termId = termId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CLASS_TERM + getRestfulParams());
        return ApiConstant.API_CLASS_TERM + getRestfulParams();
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
        // Only null is skipped, so termId 42 yields /term_id/42, while an empty string still
        // yields /term_id/ with nothing after it.
        if (termId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("term_id");
            paramsBuilder.append("/");
            paramsBuilder.append(termId);
        }
        return paramsBuilder.toString();
    }
}
