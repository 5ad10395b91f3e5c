/*
 * Requests the subject list with method code 0. getRestfulParams always returns an empty string,
 * so the URL that is logged and returned is exactly the endpoint constant.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGetSubjectList extends BaseRequestWithVolley {
    private static final String TAG = ReqGetSubjectList.class.getSimpleName();

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_SUBJECT_LIST + getRestfulParams());
        return ApiConstant.API_SUBJECT_LIST + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        return paramsBuilder.toString();
    }
}
