/*
 * Posts an empty form to the sign-out endpoint. The token travels only in the header that the base
 * class reads when startRequest runs, so clearing local user data before starting would send no
 * token.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * Ends the signed-in user's token.
 */
public class ReqUserSignout extends BaseRequestWithVolley {
    private static final String TAG = ReqUserSignout.class.getSimpleName();

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_SETTING_USER_SIGNOUT);
        return ApiConstant.API_SETTING_USER_SIGNOUT;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        // Always reports the answer to the listener.
        return true;
    }
}
