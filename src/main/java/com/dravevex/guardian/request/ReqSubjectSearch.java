/*
 * Builds a search request to ApiConstant.API_PROMOTE_SUBJECT_SEARCH whose path holds up to seven
 * optional key/value segments taken from the setters. getUrl joins the constant with
 * getRestfulParams, logs the result and returns it, and completed logs the response and returns
 * true. Each segment is present only when its field is non-null.
 */
package com.dravevex.guardian.request;

import android.net.Uri;
import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqSubjectSearch extends BaseRequestWithVolley{

    private String parentId;
    private String schoolId;
    private String keyword;
    private String sort;
    private String limit;
    private String fromId;
    private String skip;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_PROMOTE_SUBJECT_SEARCH + getRestfulParams();

        Log.d(TAG, "URL:" + url);
        return url;
    }

    private static final String TAG = ReqSubjectSearch.class.getSimpleName();

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String str) {
        Log.d(TAG, "response = " + str);
        return true;
    }

    /**
     * Segments follow the fixed order parentId, schoolId, keyword, sort, limit, fromId, skip,
     * using those key names exactly as written. Only null is tested, so an empty string still
     * yields a key with an empty value.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        if(null != parentId) {
            paramsBuilder.append("/");
            paramsBuilder.append("parentId");
            paramsBuilder.append("/");
            paramsBuilder.append(parentId);
        }
        if(null != schoolId) {
            paramsBuilder.append("/");
            paramsBuilder.append("schoolId");
            paramsBuilder.append("/");
            paramsBuilder.append(schoolId);
        }
        if(null != keyword) {
            paramsBuilder.append("/");
            paramsBuilder.append("keyword");
            paramsBuilder.append("/");
            // Only keyword goes through Uri.encode, which percent-encodes characters such as
            // spaces and slashes so free text cannot add path segments: "math club" becomes
            // math%20club. The other values are appended as they are.
            paramsBuilder.append(Uri.encode(keyword));
        }
        if(null != sort) {
            paramsBuilder.append("/");
            paramsBuilder.append("sort");
            paramsBuilder.append("/");
            paramsBuilder.append(sort);
        }
        // Example: keyword "a b", limit 20 and skip 40 give /keyword/a%20b/limit/20/skip/40.
        if(null != limit) {
            paramsBuilder.append("/");
            paramsBuilder.append("limit");
            paramsBuilder.append("/");
            paramsBuilder.append(limit);
        }

        if(null != fromId) {
            paramsBuilder.append("/");
            paramsBuilder.append("fromId");
            paramsBuilder.append("/");
            paramsBuilder.append(fromId);
        }

        if(null != skip) {
            paramsBuilder.append("/");
            paramsBuilder.append("skip");
            paramsBuilder.append("/");
            paramsBuilder.append(skip);
        }
        return paramsBuilder.toString();
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }
}
