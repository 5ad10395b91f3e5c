/*
 * Part of the stand-in for the old WeChat SDK (com.tencent.mm.sdk; registries serve only the
 * renamed com.tencent.mm.opensdk): WeChat's answer to a request, handed to the app's
 * wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;

    /** One of ConstantsAPI's COMMAND_ values. */
    public abstract int getType();
}
