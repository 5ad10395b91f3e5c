/*
 * Lists entries for a guardian from API_ACCOUNT_LIST, using type, skip, limit and sort as filter
 * and paging values. getRestfulParams passes each field, with its name, to
 * NetworkUtils.setRestfulParam to build the path. When no sort is set, it substitutes a default
 * sort value. The nested Type and SortType interfaces hold string constants for those fields.
 * completed logs the body and reports success.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.NetworkUtils;

/**
 * Class_Hour 详情
 */
public class ReqClassHourDetail extends BaseRequestWithVolley {


    /**
     * TAG is an instance field here, unlike the static TAG in the neighbouring requests, so each
     * instance holds its own reference to the same name.
     */
    private final String TAG = ReqClassHourDetail.class.getSimpleName();

    private String guardianId;
    private String type;
    private String skip;
    private String limit;
    private String sort;

    public String getGuardianId() {
        return guardianId;
    }

    public void setGuardianId(String guardianId) {
        this.guardianId = guardianId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSkip() {
        return skip;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_ACCOUNT_LIST + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected boolean completed(String responseString) {
        Log.d(TAG, "response: " + responseString);
        return true;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * All four fields are handed to NetworkUtils.setRestfulParam in fixed order, whatever their
     * values. How a null value appears in the path is decided by that helper.
     */
    private String getRestfulParams() {

        StringBuilder stringBuilder = new StringBuilder();

        NetworkUtils.setRestfulParam(stringBuilder, "guardian_id", guardianId);
        NetworkUtils.setRestfulParam(stringBuilder, "type", type);
        NetworkUtils.setRestfulParam(stringBuilder, "skip", skip);
        NetworkUtils.setRestfulParam(stringBuilder, "limit", limit);
        // A null sort falls back to SortType.DESC, so the request always carries a sort value. Any
        // other string, including an empty one, is passed through unchanged.
        if (sort != null)
            NetworkUtils.setRestfulParam(stringBuilder, "sort", sort);
        else
            NetworkUtils.setRestfulParam(stringBuilder, "sort", SortType.DESC);

        return stringBuilder.toString();
    }

    /**
     * Holds the value that can be passed to setType.
     */
    public interface Type {
        String COURSE = "course";
    }

    /**
     * Holds the default sort value: a field path and a direction joined by a colon.
     */
    public interface SortType {
        String DESC = "creation.timestamp:desc";
    }

}
