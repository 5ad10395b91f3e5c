/*
 * Queries a participant's activity progress by appending /participant_id/<id> to the
 * API_ACTIVITY_PROGRESS_LIST constant. completed logs the raw reply and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

/**
 * 用户活动进度查询
 *
 */
public class ReqGetActivityProgress extends BaseRequestWithVolley {
    private static final String TAG = ReqGetActivityProgress.class.getSimpleName();

    private String participantId;   // 参赛者 id

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_ACTIVITY_PROGRESS_LIST + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    /**
     * The segment is written only for a non-null participantId, so an unset id requests the bare
     * constant. For example, id 42 yields /participant_id/42.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        if (participantId != null) {
            paramsBuilder.append("/")
                    .append("participant_id")
                    .append("/")
                    .append(participantId);
        }

        return paramsBuilder.toString();
    }
}
