/*
 * Part of the stand-in for the old Umeng social SDK (com.umeng.socialize), which no registry
 * serves: the WeChat share handler, for friends or (setToCircle) Moments.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private boolean mToCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(appId);
    }

    public void setToCircle(boolean toCircle) {
        mToCircle = toCircle;
    }

    @Override
    public int getRequestCode() {
        return mToCircle ? REQUEST_CODE_WEIXIN_CIRCLE : REQUEST_CODE_WEIXIN;
    }
}
