/*
 * Part of the stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the app's
 * Weibo registration, which the stand-in's sign-in does not need.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
