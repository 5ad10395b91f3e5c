/*
 * Sends feedback as a JSON body. The caller builds the JSONObject and passes it in through
 * setParams, getJsonParams hands it to the base class, and the URL is the
 * API_SETTING_FEEDBACK_SEND constant with no suffix.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

/**
 * 发送反馈
 */
public class ReqFeedbackSend extends BaseRequestWithVolley {

    private static final String TAG = ReqFeedbackSend.class.getSimpleName();

    private JSONObject params;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_SETTING_FEEDBACK_SEND;
        Log.d(TAG, "URL:" + url);
        return url;
    }

    /**
     * Returns method code 11, which differs from the 0 and 1 returned by the other requests here.
     */
    @Override
    protected int getMethod() {
        return 11;
    }

    /**
     * setParams must be called first. If params is null, the toString call in the log line throws
     * NullPointerException.
     */
    @Override
    protected JSONObject getJsonParams() {
        Log.d(TAG, "params = " + params.toString());

        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);

        return true;
    }
}
