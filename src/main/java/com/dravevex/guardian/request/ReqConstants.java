/*
 * Fetches the fixed-parameter set with a bare GET to API_CONSTANTS, overriding only the URL and
 * HTTP method.
 */
package com.dravevex.guardian.request;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 描述：固定参数
 */
public class ReqConstants extends BaseRequestWithVolley {

    @Override
    protected String getUrl() {
        return ApiConstant.API_CONSTANTS;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }
}
