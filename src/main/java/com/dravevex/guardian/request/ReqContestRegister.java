/*
 * Sends a contest registration to a fixed endpoint with a caller-built JSON object as the body. No
 * path parameters are added, and the response is only logged and reported as handled.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqContestRegister extends BaseRequestWithVolley {

    private static final String TAG = ReqContestRegister.class.getSimpleName();

    private JSONObject params;

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CONTEST_REGISTER);
        return ApiConstant.API_CONTEST_REGISTER;
    }

    @Override
    protected int getMethod() {
        // Returns the literal 11 rather than a Request.Method constant.
        return 11;
    }

    @Override
    protected JSONObject getJsonParams() {
        // setParams must be called before this method, because calling toString on a null params
        // field throws NullPointerException in the log line.
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }
}
