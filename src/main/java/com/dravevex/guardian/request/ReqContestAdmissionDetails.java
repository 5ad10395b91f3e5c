/*
 * Requests admission ticket details with a GET to API_CONTEST_ADMISSION_DETAILS, followed by
 * /admissionId, /code and /contestId segments for whichever fields are non-null. The setters here
 * return nothing, so they are called one at a time before the URL is read. completed logs the raw
 * body and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 描述：赛事-准考证详情
 */
public class ReqContestAdmissionDetails extends BaseRequestWithVolley {

    private final static String TAG = ReqContestAdmissionDetails.class.getSimpleName();

    private String contestId;
    private String admissionId;
    private String code;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_CONTEST_ADMISSION_DETAILS + getRestfulParams();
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
        // Order is admissionId, code, contestId regardless of setter order. For example,
        // admissionId 3 and contestId 9 with code unset give /admissionId/3/contestId/9.
        StringBuilder paramsBuilder = new StringBuilder();
        setRestfulParam(paramsBuilder, "admissionId", admissionId);
        setRestfulParam(paramsBuilder, "code", code);
        setRestfulParam(paramsBuilder, "contestId", contestId);
        return paramsBuilder.toString();
    }

    private void setRestfulParam(StringBuilder paramsBuilder, String key, String value) {
        // This is a null test rather than an emptiness test, so an empty code still produces
        // /code/ with no value.
        if (value != null) {
            paramsBuilder.append("/");
            paramsBuilder.append(key);
            paramsBuilder.append("/");
            paramsBuilder.append(value);
        }
    }

    public void setContestId(String contestId) {
        this.contestId = contestId;
    }

    public void setAdmissionId(String admissionId) {
        this.admissionId = admissionId;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
