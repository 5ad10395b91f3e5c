/*
 * Validates a captcha answer with a GET that carries the entered code and its hash as path
 * segments. setCode and setHash both need to be called before the URL is built. completed returns
 * true without examining the reply.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqCaptchaValidate extends BaseRequestWithVolley {
    private static final String TAG = ReqCaptchaValidate.class.getSimpleName();
    private String code;
    private String hash;

    public void setCode(String code) {
        this.code = code;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_AUTH_CAPTCHA_VALIDATE + getRestfulParams());
        return ApiConstant.API_AUTH_CAPTCHA_VALIDATE + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String response) {
        return true;
    }

    /**
     * Emits /code/<code>/hash/<hash> in that order; for example code ab12 and hash f00 give
     * /code/ab12/hash/f00. Values are appended without encoding. A field that was never set
     * appears as the text null, because that is how StringBuilder.append writes a null String.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("/");
        paramsBuilder.append("code");
        paramsBuilder.append("/");
        paramsBuilder.append(code);
        paramsBuilder.append("/");
        paramsBuilder.append("hash");
        paramsBuilder.append("/");
        paramsBuilder.append(hash);
        return paramsBuilder.toString();
    }

}
