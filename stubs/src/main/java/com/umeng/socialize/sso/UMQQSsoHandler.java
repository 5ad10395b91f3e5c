/*
 * Part of the stand-in for the old Umeng social SDK (com.umeng.socialize), which no registry
 * serves: the QQ share handler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(appId);
    }

    public void setTargetUrl(String targetUrl) {
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE_QQ;
    }
}
