/*
 * Issues a GET for a student's class list at a fixed endpoint with no parameters. getRestfulParams
 * returns an empty string, so the URL equals the API_CLASS_STUDENT_TERMS constant. completed logs
 * the raw response and always returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

/**
 * 描述：班级-学生班级列表
 */
public class ReqClassStudentTerms extends BaseRequestWithVolley {

    private final static String TAG = ReqClassStudentTerms.class.getSimpleName();

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_CLASS_STUDENT_TERMS + getRestfulParams();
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

    /**
     * Appends /key/value only when ValidateUtils.isEmpty does not report the value as empty; for
     * example, key status with value 1 adds /status/1.
     */
    private void setRestfulParam(StringBuilder paramsBuilder, String key, String value) {
        if (!ValidateUtils.isEmpty(value)) {
            paramsBuilder.append("/");
            paramsBuilder.append(key);
            paramsBuilder.append("/");
            paramsBuilder.append(value);
        }
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        return paramsBuilder.toString();
    }
}
