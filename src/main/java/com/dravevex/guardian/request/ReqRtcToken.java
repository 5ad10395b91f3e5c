/*
 * Builds a parameterless request to API_RTC_TOKEN with method code 0; completed logs only that a
 * response arrived, not its body, and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqRtcToken extends BaseRequestWithVolley {

    private static final String TAG = ReqRtcToken.class.getSimpleName();

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_RTC_TOKEN ;
        Log.d(TAG, "URL:" + API);
        return API;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response received");
        return true;
    }

}
