/*
 * Parcelable carrier of the three values needed to open a chat: target id, display name and the IM
 * library's conversation type. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order (target id, chat name, conversation type), or values come back in the
 * wrong fields. Android rebuilds the object through CREATOR when it is read back from an intent
 * extra.
 */
package com.dravevex.guardian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

/**
 * A chat to open (passed to ChatActivity / ChatDetailActivity as the "message" extra).
 */
public class MessageBean implements Parcelable {
    private String targetId;
    private String chatName;
    private Conversation.ConversationType conversationType;

    /**
     * The empty constructor is for callers that fill the fields through the setters.
     */
    public MessageBean() {
    }

    private MessageBean(Parcel in) {
        targetId = in.readString();
        chatName = in.readString();
        // The conversation type goes through Java serialization, matching writeSerializable. A
        // null type is written and read back as null.
        conversationType = (Conversation.ConversationType) in.readSerializable();
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so it reports no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetId);
        dest.writeString(chatName);
        dest.writeSerializable(conversationType);
    }

    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            // This returns an array with every slot null, for Parcel code that reads arrays of
            // this type.
            return new MessageBean[size];
        }
    };
}
