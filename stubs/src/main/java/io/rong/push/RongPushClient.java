/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): push registration. There is no push service here; messages reach the app
 * through the in-process store only.
 */
package io.rong.push;

import android.content.Context;

public class RongPushClient {

    private RongPushClient() {
    }

    public static void registerMiPush(Context context, String appId, String appKey) {
    }
}
