/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves: plays a QQ user
 * who accepts. login answers onComplete with {"openid":"qq-openid-1001","access_token":
 * "qq-token-1001","expires_in":7776000} (QQ user 1001) and makes the session valid until logout.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tencent {

    private boolean mSessionValid;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return mSessionValid;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> values = new HashMap<>();
                values.put("openid", "qq-openid-1001");
                values.put("access_token", "qq-token-1001");
                values.put("expires_in", 7776000);
                mSessionValid = true;
                listener.onComplete(new JSONObject(values));
            }
        });
        return 0;
    }

    public void logout(Context context) {
        mSessionValid = false;
    }
}
