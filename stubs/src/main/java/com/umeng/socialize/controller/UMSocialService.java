/*
 * Part of the stand-in for the old Umeng social SDK (com.umeng.socialize), which no registry
 * serves: a share always goes through. A share to WeChat or Moments is sent to the WeChat
 * stand-in, which answers the app's wxapi.WXEntryActivity with success, as WeChat does; the
 * listener hears onStart, then onComplete with 200 (done).
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {

    private static final int STATUS_DONE = 200;

    private UMediaObject mShareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareMedia(UMediaObject shareMedia) {
        mShareMedia = shareMedia;
    }

    public void postShare(Context context, final SHARE_MEDIA platform,
                          final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            UMSsoHandler handler = getConfig().getSsoHandler(
                    platform == SHARE_MEDIA.WEIXIN ? UMSsoHandler.REQUEST_CODE_WEIXIN : UMSsoHandler.REQUEST_CODE_WEIXIN_CIRCLE);
            WXAPIFactory.createWXAPI(context, handler == null ? null : handler.getAppId())
                    .sendReq(new SendMessageToWX.Req());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, STATUS_DONE, new SocializeEntity());
            }
        });
    }
}
