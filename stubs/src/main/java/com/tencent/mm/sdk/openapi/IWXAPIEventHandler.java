/*
 * Part of the stand-in for the old WeChat SDK (com.tencent.mm.sdk; registries serve only the
 * renamed com.tencent.mm.opensdk): what the app's wxapi.WXEntryActivity implements to hear WeChat.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
