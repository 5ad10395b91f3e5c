/*
 * Declares a parameterless GET to the endpoint for circle group chat lists, overriding only the
 * URL and HTTP method of the base request.
 */
package com.dravevex.guardian.request;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 描述：圈-圈组 im 群列表
 */
public class ReqCommunityListInfo extends BaseRequestWithVolley {

    @Override
    protected String getUrl() {
        return ApiConstant.API_RTC_GROUPS;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }
}
