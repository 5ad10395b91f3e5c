/*
 * Part of the stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: plays a
 * Weibo user who accepts. authorize answers onComplete with uid "wb-uid-1001", access_token
 * "wb-token-1001" (Weibo user 1001) and expires_in "7776000"; the answer comes straight to the
 * listener, so authorizeCallBack has nothing left to do.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("uid", "wb-uid-1001");
                values.putString("access_token", "wb-token-1001");
                values.putString("expires_in", "7776000");
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
