/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): one message of a conversation, as the in-process store keeps it.
 */
package io.rong.imlib.model;

/**
 * Holds a message's fields as plain values filled by obtain and the setters; extra and UId can be
 * set here but, unlike the SDK, have no getters to read them back.
 */
public class Message {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    public enum SentStatus {
        SENDING, SENT, FAILED
    }

    /** What the user has done with a received message. */
    public static class ReceivedStatus {
        private boolean mRead;
        private boolean mListened;

        public boolean isRead() {
            return mRead;
        }

        public void setRead() {
            mRead = true;
        }

        public boolean isListened() {
            return mListened;
        }

        public void setListened() {
            mListened = true;
        }

        /** Media of received messages stays where its Uri points; nothing is downloaded. */
        public boolean isDownload() {
            // A fixed false in this stub, whereas the SDK's ReceivedStatus reports a download flag
            // kept with the status.
            return false;
        }
    }

    private String mTargetId;
    private Conversation.ConversationType mConversationType;
    private MessageContent mContent;
    private int mMessageId;
    private long mSentTime;
    private SentStatus mSentStatus;
    private MessageDirection mMessageDirection;
    private ReceivedStatus mReceivedStatus = new ReceivedStatus();
    private String mSenderUserId;
    private String mExtra;
    private String mUId;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.mTargetId = targetId;
        message.mConversationType = type;
        message.mContent = content;
        return message;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public MessageContent getContent() {
        return mContent;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public long getSentTime() {
        return mSentTime;
    }

    public void setSentTime(long sentTime) {
        mSentTime = sentTime;
    }

    public SentStatus getSentStatus() {
        return mSentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        mSentStatus = sentStatus;
    }

    public MessageDirection getMessageDirection() {
        return mMessageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        mMessageDirection = messageDirection;
    }

    public ReceivedStatus getReceivedStatus() {
        return mReceivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        mReceivedStatus = receivedStatus;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        mSenderUserId = senderUserId;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    public void setUId(String uId) {
        mUId = uId;
    }
}
