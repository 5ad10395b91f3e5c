/*
 * Fetches one contestant's details with a GET on API_CONTEST_CONTESTANT_DETAILS plus a
 * /contestant_id/<id> segment. The chainable setter stores the id. The local setRestfulParam adds
 * the segment only if ValidateUtils.isEmpty does not report the id as empty, so with no id the URL
 * is the bare constant. completed logs and accepts every response.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

/**
 * 描述：赛事-参赛学生详情
 */
public class ReqContestContestantDetails extends BaseRequestWithVolley {

    private final static String TAG = ReqContestContestantDetails.class.getSimpleName();

    private String contestantId;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_CONTEST_CONTESTANT_DETAILS + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String data) {
        Log.d(TAG, "response = " + data);
        return true;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        setRestfulParam(paramsBuilder, "contestant_id", contestantId);
        return paramsBuilder.toString();
    }

    private void setRestfulParam(StringBuilder paramsBuilder, String key, String value) {
        // Unlike a plain null test, this also skips values that isEmpty treats as empty, so such
        // values leave no trailing /contestant_id/ segment.
        if (!ValidateUtils.isEmpty(value)) {
            paramsBuilder.append("/");
            paramsBuilder.append(key);
            paramsBuilder.append("/");
            paramsBuilder.append(value);
        }
    }

    public ReqContestContestantDetails setContestantId(String contestantId) {
        this.contestantId = contestantId;
        return this;
    }
}
