/*
 * Builds a user rate-check request on top of the Volley request base class. Callers set up to
 * three optional identifiers first, because the base class later calls getUrl, getMethod and
 * completed, and getUrl reads those fields. The URL is API_CHECK_USER_RATE followed by a path made
 * from whichever identifiers are non-null. completed only logs the raw response and reports
 * success for any body.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqCheckUserRate extends BaseRequestWithVolley {
    private static final String TAG = ReqCheckUserRate.class.getSimpleName();

    private String userId;
    private String type;
    private String targetId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    protected String getUrl() {
        // getRestfulParams runs twice, once for the log and once for the result, so the two
        // strings match only if no setter runs in between.
        Log.d(TAG, "URL:" + ApiConstant.API_CHECK_USER_RATE + getRestfulParams());
        return ApiConstant.API_CHECK_USER_RATE + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    @Override
    protected boolean completed(String responseString) {
        Log.d(TAG, "response = " + responseString);

        return true;
    }

    /**
     * Appends a "/name/value" pair for each non-null field, always in the order user_id, type,
     * target_id. For example, userId "7" with type "a" gives "/user_id/7/type/a", and with all
     * three null the result is "".
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder;
        paramsBuilder = new StringBuilder();
        if (userId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("user_id");
            paramsBuilder.append("/");
            paramsBuilder.append(userId);
        }
        if (type != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("type");
            paramsBuilder.append("/");
            paramsBuilder.append(type);
        }
        if (targetId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("target_id");
            paramsBuilder.append("/");
            paramsBuilder.append(targetId);
        }
        return paramsBuilder.toString();
    }
}
