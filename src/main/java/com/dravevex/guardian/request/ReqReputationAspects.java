/*
 * Builds a parameterless request whose URL is exactly API_REPUTATION_ASPECTS; getUrl logs that
 * address and getMethod reports code 0, with no setters or response handling of its own.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqReputationAspects extends BaseRequestWithVolley {

    private static final String TAG = ReqReputationAspects.class.getSimpleName();

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_REPUTATION_ASPECTS;
        Log.d(TAG, "URL:" + API);
        return API;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

}
