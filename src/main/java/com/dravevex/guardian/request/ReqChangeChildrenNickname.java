/*
 * Changes a child's nickname by POSTing childId and nickname to a fixed endpoint. Both setters
 * should be called before the parameters are read. The URL and parameters are logged, and
 * completed logs the reply and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqChangeChildrenNickname extends BaseRequestWithVolley {
    private static final String TAG = ReqChangeChildrenNickname.class.getSimpleName();
    private String nickname;
    private String childId;

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_CHILD_CHANGE_NICKNAME);
        return ApiConstant.API_CHILD_CHANGE_NICKNAME;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        // Both keys are always present; a field never set goes in as null. The map is rebuilt on
        // each call from the current field values.
        Map<String, String> params = new HashMap<String, String>();

        params.put("childId", childId);
        params.put("nickname", nickname);
        Log.d(TAG, "params:" + params.toString());
        return params;
    }

    @Override
    protected boolean completed(String response) {
        // The reply is logged but not parsed, and true is returned regardless of its content.
        Log.d(TAG, "response = " + response);
        return true;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
