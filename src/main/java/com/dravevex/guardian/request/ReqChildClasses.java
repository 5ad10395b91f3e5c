/*
 * Lists a child's classes, with filters and paging. childId is always put in the path, while
 * status, limit and skip are appended only when set. The base class reads getUrl and getMethod.
 * completed and the body hooks are not overridden, so the base class handles the response as it
 * does by default.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqChildClasses extends BaseRequestWithVolley {
    private static final String TAG = ReqChildClasses.class.getSimpleName();

    private String childId;
    private String status;
    private String limit;
    private String skip;

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    @Override
    protected String getUrl() {
        // The suffix is rebuilt on every call, so the logged URL and the returned URL come from
        // separate builds of the same fields.
        Log.d(TAG, "URL:" + ApiConstant.API_PROFILE_CHILD_CLASSES + getRestfulParams());
        return ApiConstant.API_PROFILE_CHILD_CLASSES + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    /**
     * The segment order is fixed: child_id, status, limit, skip. For example, childId "5", limit
     * "10" and skip "20" give "/child_id/5/limit/10/skip/20", and status is left out because it is
     * null.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        paramsBuilder.append("/");
        paramsBuilder.append("child_id");
        paramsBuilder.append("/");
        paramsBuilder.append(childId);

        if (status != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("status");
            paramsBuilder.append("/");
            paramsBuilder.append(status);
        }

        if (limit != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("limit");
            paramsBuilder.append("/");
            paramsBuilder.append(limit);
        }

        if (skip != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("skip");
            paramsBuilder.append("/");
            paramsBuilder.append(skip);
        }

        return paramsBuilder.toString();

    }

}
