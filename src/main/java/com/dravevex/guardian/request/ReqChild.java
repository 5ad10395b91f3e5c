/*
 * Requests a child's profile: setChildId supplies the only input, and getUrl appends it to
 * API_PROFILE_CHILD as a child_id path segment.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqChild extends BaseRequestWithVolley {
    private static final String TAG = ReqChild.class.getSimpleName();

    private String childId;

    public void setChildId(String childId) {
        this.childId = childId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_CHILD + getRestfulParams());
        return ApiConstant.API_PROFILE_CHILD + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * The child_id pair is written even when the id is unset, and StringBuilder renders a null id
     * as text, giving "/child_id/null".
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        paramsBuilder.append("/");
        paramsBuilder.append("child_id");
        paramsBuilder.append("/");
        paramsBuilder.append(childId);

        return paramsBuilder.toString();
    }
}
