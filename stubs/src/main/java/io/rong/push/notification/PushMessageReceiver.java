/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): the receiver of push notifications. Nothing pushes here; when the system reports
 * a notification tapped (ACTION_CLICKED with the PushNotificationMessage under "message") and the
 * app does not handle it, the conversation opens as the SDK opens it:
 * rong://<package>/conversation/private?targetId=&title=&isFromPush=true.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = (PushNotificationMessage) intent.getSerializableExtra("message");
        if (ACTION_CLICKED.equals(intent.getAction()) && !onNotificationMessageClicked(context, message)) {
            Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                    .appendPath("conversation").appendPath("private")
                    .appendQueryParameter("targetId", message.getTargetId())
                    .appendQueryParameter("title", message.getTargetUserName())
                    .appendQueryParameter("isFromPush", "true").build();
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
