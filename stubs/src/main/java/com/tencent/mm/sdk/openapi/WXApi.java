/*
 * Part of the stand-in for the old WeChat SDK (com.tencent.mm.sdk; registries serve only the
 * renamed com.tencent.mm.opensdk): plays a WeChat that is installed and whose user accepts. A
 * sign-in (SendAuth.Req) is answered with the code "wx-code-1001" (WeChat user 1001) and the
 * request's state, a share (SendMessageToWX.Req) with success; the answer goes, as from WeChat, to
 * the app's <package>.wxapi.WXEntryActivity, which reads it with handleIntent. A payment (PayReq)
 * is never made: no answer comes and the order stays unpaid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class WXApi implements IWXAPI {

    private static final String AUTH_CODE = "wx-code-1001";

    private static final String EXTRA_TYPE = "wx_resp_type";
    private static final String EXTRA_CODE = "wx_resp_code";
    private static final String EXTRA_STATE = "wx_resp_state";

    private final Context mContext;

    WXApi(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Intent answer = new Intent();
        answer.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity");
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (req instanceof SendAuth.Req) {
            answer.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_SENDAUTH);
            answer.putExtra(EXTRA_CODE, AUTH_CODE);
            answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof SendMessageToWX.Req) {
            answer.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
        } else {
            return true;
        }
        mContext.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        BaseResp resp;
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(EXTRA_CODE);
                authResp.state = intent.getStringExtra(EXTRA_STATE);
                resp = authResp;
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        handler.onResp(resp);
        return true;
    }
}
