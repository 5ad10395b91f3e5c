/*
 * Pages through circle entries. ownerId, fromId and limit are all optional, and each becomes a
 * path segment after API_CIRCLE only when set. The base class calls getUrl, getMethod and
 * completed. completed only logs the body and returns true; no parsing happens here.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqCircle extends BaseRequestWithVolley {
    private static final String TAG = ReqCircle.class.getSimpleName();

    private String ownerId;
    private String fromId;
    private String limit;

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }


    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CIRCLE + getRestfulParams());
        return ApiConstant.API_CIRCLE + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String responseString) {
        Log.d(TAG, "response = " + responseString);

        return true;
    }

    /**
     * The order is owner_id, from_id, limit, whatever order the setters were called in. For
     * example, ownerId "u1" and limit "20" with no fromId give "/owner_id/u1/limit/20"; once
     * fromId is set, its pair sits between those two.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder;
        paramsBuilder = new StringBuilder();
        if (ownerId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("owner_id");
            paramsBuilder.append("/");
            paramsBuilder.append(ownerId);
        }
        if (fromId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("from_id");
            paramsBuilder.append("/");
            paramsBuilder.append(fromId);
        }
        if (limit != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("limit");
            paramsBuilder.append("/");
            paramsBuilder.append(limit);
        }
        return paramsBuilder.toString();
    }
}
