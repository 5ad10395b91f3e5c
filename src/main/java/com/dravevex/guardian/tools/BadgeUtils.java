/*
 * Sends a broadcast with the count, the package name and the launcher activity's class name.
 * Whether a badge appears depends on the launcher acting on that broadcast.
 */
package com.dravevex.guardian.tools;

import android.content.Context;
import android.content.Intent;

/**
 * The number on the app's launcher icon, for launchers that take the common
 * BADGE_COUNT_UPDATE broadcast.
 */
public class BadgeUtils {

    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity there is no class name to send, so nothing is broadcast.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public static void resetBadgeCount(Context context) {
        // Sends a count of 0 through the same broadcast.
        setBadgeCount(context, 0);
    }
}
