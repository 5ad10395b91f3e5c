/*
 * Builds the contest registration list request from three optional string filters: creator id,
 * limit and skip. Each filter that is not null is written into the path as a "/key/value" pair,
 * and null filters are left out. The pairs always come out in the order set by getRestfulParams,
 * whatever order the setters were called in.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

@Deprecated
public class ReqGetContestRegistrationList extends BaseRequestWithVolley {
    private static final String TAG = ReqGetContestRegistrationList.class.getSimpleName();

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
        Log.d(TAG, "URL:" + ApiConstant.API_CONTEST_REGISTRATION_LIST + getRestfulParams());
        return ApiConstant.API_CONTEST_REGISTRATION_LIST + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * The order is creator_id, then limit, then skip. For example, creator "c7", limit "20" and
     * skip null give "/creator_id/c7/limit/20". With nothing set, the result is empty and the bare
     * endpoint is used.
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
