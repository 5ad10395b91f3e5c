/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): hears the unread count of the conversation types it was registered for.
 */
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
