/*
 * Receives notification callbacks from the Rong push library and logs each arrival and click under
 * the NotificationReceiver tag.
 */
package com.dravevex.guardian.broadcast;

import android.content.Context;
import android.util.Log;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 用于接收推送内容的接收器（选用）
 * 可用于推送内容点击后的Intent处理等。
 */
public class RongIMNotificationReceiver extends PushMessageReceiver {

    /**
     * Uses neither the context nor the message; the log line is its only effect, and it always
     * returns false.
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        Log.d("NotificationReceiver", "RongIMNotificationReceiver onNotificationMessageArrived called");
        /**
         * 在该方法中可以更新通知栏时间、设置免打扰等
         */
        return false;
    }

    /**
     * Same pattern for clicks: it logs and returns false, and does no handling of its own for the
     * clicked notification.
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        Log.d("NotificationReceiver", "RongIMNotificationReceiver onNotificationMessageClicked called");
        return false;
    }
}
