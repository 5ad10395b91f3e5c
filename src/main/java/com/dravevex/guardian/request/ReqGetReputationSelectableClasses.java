/*
 * Requests a fixed endpoint with no parameters, using method code 0. It neither logs the URL nor
 * overrides completed.
 */
package com.dravevex.guardian.request;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * <p>
 * 能被点贊的班級清單
 */
public class ReqGetReputationSelectableClasses extends BaseRequestWithVolley {
    private static final String TAG = ReqGetReputationSelectableClasses.class.getSimpleName();

    @Override
    protected String getUrl() {
        return ApiConstant.API_REPUTATION_SELECTABLE_CLASSES;
    }

    @Override
    protected int getMethod() {
        return 0;
    }
}
