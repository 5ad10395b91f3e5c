package com.dravevex.guardian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravevex.guardian.App;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's answer screen: keeps the last answer in wxResp, where the screens that asked read it
 * when they resume, and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static BaseResp wxResp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        App.wxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        wxResp = resp;
    }
}
