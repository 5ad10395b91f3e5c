/*
 * Downloads app metadata with a GET. When the reply reports success, completed stores the reply's
 * result object as a JSON string through SystemInfoUtils.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.SystemInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqAppMetadata extends BaseRequestWithVolley {
    private static final String TAG = ReqAppMetadata.class.getSimpleName();

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_SETTING_APP_METADATA + getRestfulParams());
        return ApiConstant.API_SETTING_APP_METADATA + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "ReqAppMetadata response = " + response);
        // Saving happens only when success is true and a result key exists. For example
        // {"success":true,"result":{...}} is saved, while {"success":false} or a reply without
        // result is skipped.
        try {
            JSONObject resResult = new JSONObject(response);
            if(resResult.getBoolean("success")) {
                if(resResult.has("result")) {
                    SystemInfoUtils.saveSystemInfo(resResult.getJSONObject("result").toString());
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, or a success field that is missing or not boolean, makes the parser
            // or getBoolean throw JSONException. The exception is printed and swallowed.
            e.printStackTrace();
        }

        // true is returned on every path, including parse failures.
        return true;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }

}
