/*
 * Requests the course count of one child, using method code 0. The child id, when set, is appended
 * to the profile endpoint as "/child_id/<id>".
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGetCourseCount extends BaseRequestWithVolley {
    private static final String TAG = ReqGetCourseCount.class.getSimpleName();

    private String childId;

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_CHILD_COURSE_COUNT + getRestfulParams());
        return ApiConstant.API_PROFILE_CHILD_COURSE_COUNT + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        // If setChildId was never called, or was given null, the URL is the bare endpoint with no
        // child segment.
        if (childId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("child_id");
            paramsBuilder.append("/");
            paramsBuilder.append(childId);
        }

        return paramsBuilder.toString();
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }
}
