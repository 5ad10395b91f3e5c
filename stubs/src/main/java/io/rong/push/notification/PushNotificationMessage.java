/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): the notification of a message that came while the app was away: the sender
 * (the private conversation's target) and the text shown.
 */
package io.rong.push.notification;

import java.io.Serializable;

public class PushNotificationMessage implements Serializable {

    private final String mTargetId;
    private final String mTargetUserName;
    private final String mPushContent;

    public PushNotificationMessage(String targetId, String targetUserName, String pushContent) {
        mTargetId = targetId;
        mTargetUserName = targetUserName;
        mPushContent = pushContent;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public String getTargetUserName() {
        return mTargetUserName;
    }

    public String getPushContent() {
        return mPushContent;
    }
}
