/*
 * Part of the stand-in for the old WeChat SDK (com.tencent.mm.sdk; registries serve only the
 * renamed com.tencent.mm.opensdk): the app's line to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent that started wxapi.WXEntryActivity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
