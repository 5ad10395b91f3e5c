/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): one conversation of the store's list, described by its latest message and its
 * unread count at the time the list was read.
 */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE(1, "private"),
        GROUP(3, "group"),
        PUBLIC_SERVICE(7, "public_service");

        private final int mValue;
        private final String mName;

        ConversationType(int value, String name) {
            mValue = value;
            mName = name;
        }

        public int getValue() {
            return mValue;
        }

        public String getName() {
            return mName;
        }
    }

    private final Message mLatest;
    private final String mObjectName;
    private MessageContent mLatestMessage;
    private int mUnreadMessageCount;

    public Conversation(Message latest, int unreadMessageCount) {
        mLatest = latest;
        mObjectName = latest.getContent().getObjectName();
        mLatestMessage = latest.getContent();
        mUnreadMessageCount = unreadMessageCount;
    }

    /** "RC:TxtMsg", "RC:ImgMsg" or "RC:VcMsg": the type of the latest message. */
    public String getObjectName() {
        return mObjectName;
    }

    public ConversationType getConversationType() {
        return mLatest.getConversationType();
    }

    public String getTargetId() {
        return mLatest.getTargetId();
    }

    public MessageContent getLatestMessage() {
        return mLatestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        mLatestMessage = latestMessage;
    }

    public int getLatestMessageId() {
        return mLatest.getMessageId();
    }

    public int getUnreadMessageCount() {
        return mUnreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        mUnreadMessageCount = unreadMessageCount;
    }

    public String getSenderUserId() {
        return mLatest.getSenderUserId();
    }

    public Message.SentStatus getSentStatus() {
        return mLatest.getSentStatus();
    }

    public long getSentTime() {
        return mLatest.getSentTime();
    }
}
