package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqUserOriginSignUp extends BaseRequestWithVolley {
    /**
     * Values for setOrigin; the chosen one becomes the /origin/ path segment.
     */
    public static String ORIGINTYPE_WEIXIN = "weixin";
    public static String ORIGINTYPE_QQ = "qq";
    public static String ORIGINTYPE_WEIBO = "weibo";


    private String origin;
    private String appId;
    private String accessToken;
    private String openId;
    private String code;
    private String state;


    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    protected String getUrl() {
        // The "?" is always appended, so with no token, openId, code or state the URL ends in "?".
        // access_token, open_id and code carry a trailing "&" for the value that follows. Example:
        // code "c" and state "s" give /origin/weixin/app_id/a?code=c&state=s.
        String params = "/origin/" + origin;
        params = params + "/app_id/" + appId + "?";
        if (null != accessToken) {
            params = params + "access_token=" + accessToken + "&";
        }
        if (null != openId) {
            params = params + "open_id=" + openId + "&";
        }
        if (null != code) {
            params = params + "code=" + code + "&";
        }
        if (null != state) {
            params = params + "state=" + state;
        }

        // the query carries tokens, so only the path is logged
        Log.d(TAG, "URL:" + ApiConstant.API_ORIGIN_AUTH_USER_SIGN_UP + "/origin/" + origin + "/app_id/" + appId);
        return ApiConstant.API_ORIGIN_AUTH_USER_SIGN_UP + params;
    }

    private static final String TAG = ReqUserOriginSignUp.class.getSimpleName();

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    protected boolean completed(String str) {
        return true;
    }
}
