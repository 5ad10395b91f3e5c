/*
 * Part of the stand-in for the old WeChat SDK (com.tencent.mm.sdk; registries serve only the
 * renamed com.tencent.mm.opensdk): a share to WeChat, its request and answer. Not called by the
 * app itself: the Umeng share stand-in sends it, as the share SDK does.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
