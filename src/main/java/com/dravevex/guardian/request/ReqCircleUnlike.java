/*
 * Undoes a like by sending a caller-built JSON body to the fixed API_CIRCLE_UNLIKE URL. setParams
 * stores the body and getJsonParams passes it to the base class. completed logs the reply and
 * reports success whatever it contains.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqCircleUnlike extends BaseRequestWithVolley {
    private static final String TAG = ReqCircleUnlike.class.getSimpleName();

    private JSONObject params;

    public void setParams(JSONObject params) {
        this.params = params;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CIRCLE_UNLIKE);
        return ApiConstant.API_CIRCLE_UNLIKE;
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
     * The stored object is dereferenced for logging, so setParams has to run before the body is
     * requested.
     */
    @Override
    protected JSONObject getJsonParams() {
        Log.d(TAG, "params = " + params.toString());
        return params;
    }
}
