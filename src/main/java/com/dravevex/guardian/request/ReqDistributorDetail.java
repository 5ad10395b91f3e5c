/*
 * Requests one distributor's details. getUrl appends /distributor_id/<id> to the API_DISTRIBUTOR
 * constant and logs the result.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 获取分销商详情
 */
public class ReqDistributorDetail extends BaseRequestWithVolley {

    private static final String TAG = ReqDistributorDetail.class
            .getSimpleName();

    private String distributorId;

    public void setDistributorId(String distributorId) {
        this.distributorId = distributorId;
    }


    @Override
    protected String getUrl() {
        String url = ApiConstant.API_DISTRIBUTOR + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * The id segment is written only when distributorId is set, and a null id leaves the bare
     * constant. For example, an id of 7 gives /distributor_id/7.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        if (distributorId != null) {
            paramsBuilder.append("/")
                    .append("distributor_id")
                    .append("/")
                    .append(distributorId);
        }
        return paramsBuilder.toString();
    }

}
