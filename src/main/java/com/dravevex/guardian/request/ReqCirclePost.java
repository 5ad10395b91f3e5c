/*
 * Publishes a circle post. The caller builds the JSON body and passes it through setParams,
 * getJsonParams hands it back to the base class, and the target is the fixed API_CIRCLE_POST URL.
 * completed logs the reply and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqCirclePost extends BaseRequestWithVolley {

    private static final String TAG = ReqCirclePost.class.getSimpleName();

    private JSONObject params;

    public void setParams(JSONObject params) {
        this.params = params;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CIRCLE_POST);
        return ApiConstant.API_CIRCLE_POST;
    }

    @Override
    protected int getMethod() {
        return 11;
    }

    @Override
    protected boolean completed(String responseString) {
        Log.d(TAG, "response = " + responseString);
        return true;
    }

    /**
     * params must already be set when this runs, because it is dereferenced for the log before
     * being returned.
     */
    @Override
    protected JSONObject getJsonParams() {
        Log.d(TAG, "params = " + params.toString());
        return params;
    }
}
