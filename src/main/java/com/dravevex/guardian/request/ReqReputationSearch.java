/*
 * Builds a filtered, paged search request to API_REPUTATION_SEARCH whose path carries whichever of
 * creator, school, status, sort, skip and limit the caller has set. Setters may be called in any
 * order; getRestfulParams emits the pairs in its own fixed order, and getUrl appends that path to
 * the constant and logs it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

public class ReqReputationSearch extends BaseRequestWithVolley {

    private static final String TAG = ReqReputationSearch.class.getSimpleName();

    /**
     * All filters are strings copied into the URL without encoding, so a value holding a slash
     * adds extra path segments.
     */
    private String creatorId;
    private String schoolId;
    private String status;
    private String sort;
    private String skip;
    private String limit;

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_REPUTATION_SEARCH + getRestfulParams();
        Log.d(TAG, "URL:" + API);
        return API;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * A filter is left out when ValidateUtils.isEmpty reports it empty. Keys are spelled exactly
     * as written here, creator_id in snake case and schoolId in camel case, and changing either
     * changes the URL. Example: school 5, skip 0 and limit 20 give /schoolId/5/skip/0/limit/20.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        if (!ValidateUtils.isEmpty(creatorId)) {
            paramsBuilder.append("/").append("creator_id").append("/").append(creatorId);
        }
        if (!ValidateUtils.isEmpty(schoolId)) {
            paramsBuilder.append("/").append("schoolId").append("/").append(schoolId);
        }
        if (!ValidateUtils.isEmpty(status)) {
            paramsBuilder.append("/").append("status").append("/").append(status);
        }
        if (!ValidateUtils.isEmpty(sort)) {
            paramsBuilder.append("/").append("sort").append("/").append(sort);
        }
        if (!ValidateUtils.isEmpty(skip)) {
            paramsBuilder.append("/").append("skip").append("/").append(skip);
        }
        if (!ValidateUtils.isEmpty(limit)) {
            paramsBuilder.append("/").append("limit").append("/").append(limit);
        }
        return paramsBuilder.toString();
    }

}
