/*
 * Part of the stand-in for the old Umeng social SDK (com.umeng.socialize), which no registry
 * serves: a share platform's handler; the client app of every platform counts as installed.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    public static final int REQUEST_CODE_WEIXIN = 10086;
    public static final int REQUEST_CODE_WEIXIN_CIRCLE = 10085;
    public static final int REQUEST_CODE_QQ = 5658;
    public static final int REQUEST_CODE_QZONE = 5657;

    private final String mAppId;

    protected UMSsoHandler(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public abstract int getRequestCode();

    public boolean isClientInstalled() {
        return true;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }
}
