/*
 * Builds a sign-up request to API_AUTH_USER_WEI_XIN_SIGN_UP that carries the app id in the URL
 * path and the state and code in a parameter map. The three setters should run before the base
 * class reads getUrl and getServiceParams; completed logs that a response arrived and returns
 * true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqRegisterByWeiXin extends BaseRequestWithVolley {

    private static final String TAG = ReqQrCodeUrl.class.getSimpleName();

    private String state;
    private String weixinAppId;
    /**
     * Sent under the map key code, not under its field name.
     */
    private String weixinCode;

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_AUTH_USER_WEI_XIN_SIGN_UP + getRestfulParams());
        return ApiConstant.API_AUTH_USER_WEI_XIN_SIGN_UP + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("state", state);
        params.put("code", weixinCode);
        Log.d(TAG, "params:" + params.keySet());
        return params;
    }

    @Override
    protected boolean completed(String response) {
        Log.e("test11111111", "response received");
        return true;
    }

    public void setWeixinCode(String weixinCode) {
        this.weixinCode = weixinCode;
    }

    public void setWeixinAppId(String appId) {
        this.weixinAppId = appId;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Only the app id goes into the path, e.g. app id wx1 gives /app_id/wx1; if it was never set
     * the segment reads /app_id/null.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("/app_id/").append(weixinAppId);
        return paramsBuilder.toString();
    }

}
