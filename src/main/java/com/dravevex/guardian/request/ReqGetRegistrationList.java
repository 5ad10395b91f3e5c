/*
 * Builds the registration list request from creator id, limit and skip. Each is appended as a
 * "/key/value" pair when not null, always in that order. The path has the same shape as in
 * ReqGetContestRegistrationList but uses the registration list endpoint.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGetRegistrationList extends BaseRequestWithVolley {
    private static final String TAG = ReqGetRegistrationList.class.getSimpleName();

    private String creatorId;
    private String limit;
    private String skip;

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_REGISTRATION_LIST + getRestfulParams());
        return ApiConstant.API_REGISTRATION_LIST + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * With nothing set, the result is empty and the bare endpoint is requested. For example,
     * creator "c7" and skip "40" give "/creator_id/c7/skip/40", with no limit pair.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        if (creatorId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("creator_id");
            paramsBuilder.append("/");
            paramsBuilder.append(creatorId);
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
