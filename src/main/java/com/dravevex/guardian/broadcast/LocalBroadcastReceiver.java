/*
 * A broadcast receiver whose onReceive does nothing with any intent it receives.
 */
package com.dravevex.guardian.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
