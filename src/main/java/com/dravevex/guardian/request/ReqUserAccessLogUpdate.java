/*
 * Builds a request to ApiConstant.API_USER_ACCESS_LOG_UPDATE that sends a JSON object and no path
 * parameters. The object is either handed in whole through setParams or filled key by key by the
 * setCourseParams, setTermParams and setCommunityParams helpers. All of these write into the same
 * params field, and getJsonParams returns that field as it stands.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqUserAccessLogUpdate extends BaseRequestWithVolley {

    /**
     * setParams replaces this object and discards any keys the helpers added, while helpers called
     * after setParams add their keys to the object the caller passed in.
     */
    private JSONObject params;

    public void setParams(JSONObject params) {
        this.params = params;
    }

    /**
     * Calling two helpers in a row merges their keys, because put replaces an existing key. For
     * example, setCourseParams followed by setCommunityParams leaves userId and type from the
     * second call, plus childId, courseId, termId and schoolId.
     */
    public void setCourseParams(String userId, String type, String childId, String courseId, String termId) {
        setPostParam("userId", userId);
        setPostParam("type", type);
        setPostParam("childId", childId);
        setPostParam("courseId", courseId);
        setPostParam("termId", termId);

    }

    public void setTermParams(String userId, String type, String studentId, String termId) {
        setPostParam("userId", userId);
        setPostParam("type", type);
        setPostParam("termId", termId);
        setPostParam("studentId", studentId);

    }

    public void setCommunityParams(String userId, String type, String schoolId) {
        setPostParam("userId", userId);
        setPostParam("type", type);
        setPostParam("schoolId", schoolId);
    }

    private void setPostParam(String key, String value){
        // The object is created on the first put, so the helpers work without setParams. A
        // JSONException from put is only printed, and that key stays unset.
        if(null == params) {
            params = new JSONObject();
        }
        try {
            this.params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always yields an empty string, so the URL is exactly the constant.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_USER_ACCESS_LOG_UPDATE + getRestfulParams();

        Log.d(TAG, "URL:" + url);
        return url;
    }

    private static final String TAG = ReqUserAccessLogUpdate.class.getSimpleName();

    @Override
    protected int getMethod() {
        return 11;
    }

    @Override
    protected boolean completed(String str) {
        Log.d(TAG, "response = " + str);
        return true;
    }

    @Override
    protected JSONObject getJsonParams() {
        return params;
    }
}
