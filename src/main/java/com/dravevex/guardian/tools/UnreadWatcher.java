package com.dravevex.guardian.tools;

import android.content.Context;

/**
 * A screen showing unread marks; UnreadSignManage calls updateNotify() whenever they change.
 */
public interface UnreadWatcher {

    void updateNotify();

    /**
     * Called by a watcher once its views are being made, to show the marks known so far.
     */
    default void onComplete(Context context) {
        updateNotify();
    }
}
