/*
 * Sends a like as a JSON body. setParams stores the object, and getJsonParams returns it to the
 * base class. The URL is the fixed API_CIRCLE_LIKE, with no path parameters.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONObject;

public class ReqCircleLike extends BaseRequestWithVolley {
    private static final String TAG = ReqCircleLike.class.getSimpleName();

    private JSONObject params;

    public void setParams(JSONObject params) {
        this.params = params;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CIRCLE_LIKE);
        return ApiConstant.API_CIRCLE_LIKE;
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
     * Precondition: setParams must run before the base class asks for the body, because toString
     * is called on the object for the log.
     */
    @Override
    protected JSONObject getJsonParams() {
        Log.d(TAG, "params = " + params.toString());
        return params;
    }
}
