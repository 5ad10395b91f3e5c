/*
 * Builds a request to ApiConstant.API_PROMOTE_TAG_LIST with a category path segment that is always
 * written, plus status and schoolId segments added when non-null; completed logs the response and
 * returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqTagList extends BaseRequestWithVolley {

    private String category;
    private String status;
    private String schoolId;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROMOTE_TAG_LIST + getRestfulParams());
        return ApiConstant.API_PROMOTE_TAG_LIST + getRestfulParams();
    }

    private static final String TAG = ReqTagList.class.getSimpleName();

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String str) {
        Log.d(TAG, "response = " + str);
        return true;
    }

    private String getRestfulParams() {

        StringBuilder paramsBuilder = new StringBuilder();
        // category is appended unconditionally, so an unset category appears as the text null;
        // setCategory should be called before the URL is built.
        paramsBuilder.append("/");
        paramsBuilder.append("category");
        paramsBuilder.append("/");
        paramsBuilder.append(category);
        // The optional parts are checked only for null and keep this order. Category t, status 1
        // and school 9 give /category/t/status/1/schoolId/9, with the school key spelled schoolId
        // here.
        if(null != status) {
            paramsBuilder.append("/");
            paramsBuilder.append("status");
            paramsBuilder.append("/");
            paramsBuilder.append(status);
        }
        if(null != schoolId) {
            paramsBuilder.append("/");
            paramsBuilder.append("schoolId");
            paramsBuilder.append("/");
            paramsBuilder.append(schoolId);
        }
        return paramsBuilder.toString();
    }
}
