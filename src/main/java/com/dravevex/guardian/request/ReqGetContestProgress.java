/*
 * Builds the contest progress list request. A participant id, if one has been set, becomes a
 * "/participant_id/<id>" suffix on the fixed endpoint. The base request class takes the URL and
 * the method code 0 from the two overrides. Without an id, the bare endpoint is requested.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGetContestProgress extends BaseRequestWithVolley {
    private static final String TAG = ReqGetContestProgress.class.getSimpleName();

    private String participantId;

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CONTEST_PROGRESS_LIST + getRestfulParams());
        return ApiConstant.API_CONTEST_PROGRESS_LIST + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        // A null id adds nothing. An empty string still adds "/participant_id/" with an empty last
        // segment.
        if (participantId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("participant_id");
            paramsBuilder.append("/");
            paramsBuilder.append(participantId);
        }

        return paramsBuilder.toString();
    }
}
