/*
 * Asks whether a child has joined a given class. Both identifiers go into the path after
 * API_PROFILE_CHILD_IS_JOINED. completed is not overridden, so response handling stays with the
 * base class.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqChildIsJoined extends BaseRequestWithVolley {
    private static final String TAG = ReqChildIsJoined.class.getSimpleName();

    private String childId;
    private String classId;

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_CHILD_IS_JOINED + getRestfulParams());
        return ApiConstant.API_PROFILE_CHILD_IS_JOINED + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * Both pairs are written unconditionally and in this order, so set both ids first. childId "3"
     * and classId "9" yield "/child_id/3/class_id/9", while an unset id appears as the text
     * "null".
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder;
        paramsBuilder = new StringBuilder();
        paramsBuilder.append("/");
        paramsBuilder.append("child_id");
        paramsBuilder.append("/");
        paramsBuilder.append(childId);
        paramsBuilder.append("/");
        paramsBuilder.append("class_id");
        paramsBuilder.append("/");
        paramsBuilder.append(classId);
        return paramsBuilder.toString();
    }
}
