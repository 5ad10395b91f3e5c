/*
 * Fetches a child's studies from API_PROFILE_CHILD_STUDIES. setChildId is the only input, and the
 * rest of the request lifecycle stays with the base class.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqChildStudies extends BaseRequestWithVolley {
    private static final String TAG = ReqChildStudies.class.getSimpleName();

    private String childId;

    public void setChildId(String childId) {
        this.childId = childId;
    }


    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_CHILD_STUDIES + getRestfulParams());
        return ApiConstant.API_PROFILE_CHILD_STUDIES + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * Unlike ReqChild, the child_id pair is skipped when the id is null, so an unset request
     * targets the bare endpoint. With id "4" the suffix is "/child_id/4".
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder;
        paramsBuilder = new StringBuilder();
        if (childId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("child_id");
            paramsBuilder.append("/");
            paramsBuilder.append(childId);
        }
        return paramsBuilder.toString();
    }

}
