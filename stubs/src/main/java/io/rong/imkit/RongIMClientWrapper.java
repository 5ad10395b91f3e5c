/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): the client, an in-process store of each connected user's messages. Conversations
 * are read off the stored messages; unread counts are the received messages not yet read. Sending
 * needs a connected user (a message sent without one is stored FAILED, to be sent again later);
 * receiveMessage delivers a message from the other side (a teacher's reply)
 * to the connected user. Listeners and unread observers hear of every change on the main thread.
 */
package io.rong.imkit;

import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClientWrapper {

    /** Tokens the backend issues: this prefix followed by the user id. */
    private static final String TOKEN_PREFIX = "rtc-";

    private static RongIMClient.OnReceiveMessageListener sReceiveMessageListener;
    private static RongIMClient.ConnectionStatusListener sConnectionStatusListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Every user's messages, oldest first; ids grow with each one stored. */
    private final List<Entry> mEntries = new ArrayList<>();
    /** Conversations removed from the list until their next message (user|type|target). */
    private final Set<String> mRemoved = new HashSet<>();
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> mUnreadObservers = new LinkedHashMap<>();
    private ConnectionStatus mStatus = ConnectionStatus.DISCONNECTED;
    /** The user of the last connection, whose messages the queries read. */
    private String mUserId;
    private int mNextMessageId = 1;

    private static class Entry {
        final String owner;
        final Message message;

        Entry(String owner, Message message) {
            this.owner = owner;
            this.message = message;
        }
    }

    /** The client of a new process: no listeners yet. */
    RongIMClientWrapper() {
        sReceiveMessageListener = null;
        sConnectionStatusListener = null;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    void connect(String token, final RongIMClient.ConnectCallback callback) {
        if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenIncorrect();
                }
            });
            return;
        }
        final String userId = token.substring(TOKEN_PREFIX.length());
        setStatus(ConnectionStatus.CONNECTING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUserId = userId;
                setStatus(ConnectionStatus.CONNECTED);
                callback.onSuccess(userId);
                notifyUnreadObservers();
            }
        });
    }

    void disconnect() {
        setStatus(ConnectionStatus.DISCONNECTED);
    }

    private void setStatus(ConnectionStatus status) {
        mStatus = status;
        if (sConnectionStatusListener != null) {
            sConnectionStatusListener.onChanged(status);
        }
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    /** The conversations of these types, the one with the newest message first. */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        List<Conversation> conversations = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<Message> messages = messagesOf(null, null);
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            String key = key(message.getConversationType(), message.getTargetId());
            if (wanted.contains(message.getConversationType()) && !mRemoved.contains(key) && seen.add(key)) {
                conversations.add(new Conversation(message,
                        unreadCount(message.getConversationType(), message.getTargetId())));
            }
        }
        return conversations;
    }

    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        return getHistoryMessages(type, targetId, -1, count);
    }

    /** Up to count messages older than oldestMessageId (all when it is not positive), newest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId,
                                            int oldestMessageId, int count) {
        List<Message> messages = messagesOf(type, targetId);
        List<Message> result = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && result.size() < count; i--) {
            if (oldestMessageId <= 0 || messages.get(i).getMessageId() < oldestMessageId) {
                result.add(messages.get(i));
            }
        }
        return result;
    }

    public boolean deleteMessages(int[] messageIds) {
        for (Iterator<Entry> it = mEntries.iterator(); it.hasNext(); ) {
            int id = it.next().message.getMessageId();
            for (int messageId : messageIds) {
                if (id == messageId) {
                    it.remove();
                    break;
                }
            }
        }
        notifyUnreadObservers();
        return true;
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        for (Message message : messagesOf(type, targetId)) {
            message.getReceivedStatus().setRead();
        }
        notifyUnreadObservers();
        return true;
    }

    /** Takes the conversation off the list (its messages read) until a new message comes. */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        for (Message message : messagesOf(type, targetId)) {
            message.getReceivedStatus().setRead();
        }
        mRemoved.add(key(type, targetId));
        notifyUnreadObservers();
        return true;
    }

    public boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus) {
        for (Entry entry : mEntries) {
            if (entry.message.getMessageId() == messageId) {
                entry.message.setReceivedStatus(receivedStatus);
                notifyUnreadObservers();
                return true;
            }
        }
        return false;
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              final RongIMClient.ResultCallback<Boolean> callback) {
        for (Iterator<Entry> it = mEntries.iterator(); it.hasNext(); ) {
            if (isOf(it.next(), type, targetId)) {
                it.remove();
            }
        }
        notifyUnreadObservers();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(true);
            }
        });
    }

    public Message sendMessage(final Message message, String pushContent, String pushData,
                               final RongIMClient.SendMessageCallback callback) {
        final boolean sent = storeSent(message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sent) {
                    callback.onSuccess(message.getMessageId());
                } else {
                    callback.onError(message.getMessageId(), RongIMClient.ErrorCode.NOT_CONNECTED);
                }
            }
        });
        return message;
    }

    public void sendImageMessage(final Message message, String pushContent, String pushData,
                                 final RongIMClient.SendImageMessageCallback callback) {
        final boolean sent = storeSent(message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sent) {
                    callback.onAttached(message);
                    callback.onProgress(message, 100);
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, RongIMClient.ErrorCode.NOT_CONNECTED);
                }
            }
        });
    }

    /**
     * Delivers a message from senderUserId in the conversation (type, targetId) to the user of the
     * last connection, as the server would: it is stored unread, and while connected the receive
     * listener hears of it. Returns the stored message.
     */
    public Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                  MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSenderUserId(senderUserId);
        message.setSentStatus(Message.SentStatus.SENT);
        store(message);
        if (mStatus == ConnectionStatus.CONNECTED && sReceiveMessageListener != null) {
            sReceiveMessageListener.onReceived(message, 0);
        }
        notifyUnreadObservers();
        return message;
    }

    void addUnreadObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        mUnreadObservers.put(observer, types);
        notifyUnreadObservers();
    }

    void removeUnreadObserver(IUnReadMessageObserver observer) {
        mUnreadObservers.remove(observer);
    }

    /**
     * Stores an outgoing message (once: sending it again is a resend), SENT when a user is
     * connected, FAILED otherwise.
     */
    private boolean storeSent(Message message) {
        boolean connected = mStatus == ConnectionStatus.CONNECTED;
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(mUserId);
        message.setSentStatus(connected ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        for (Entry entry : mEntries) {
            if (entry.message == message) {
                return connected;
            }
        }
        store(message);
        return connected;
    }

    private void store(Message message) {
        message.setMessageId(mNextMessageId++);
        message.setSentTime(System.currentTimeMillis());
        mEntries.add(new Entry(mUserId, message));
        mRemoved.remove(key(message.getConversationType(), message.getTargetId()));
    }

    /** The current user's messages, oldest first; all of them when type is null. */
    private List<Message> messagesOf(Conversation.ConversationType type, String targetId) {
        List<Message> messages = new ArrayList<>();
        for (Entry entry : mEntries) {
            if (type == null ? isMine(entry) : isOf(entry, type, targetId)) {
                messages.add(entry.message);
            }
        }
        return messages;
    }

    private boolean isMine(Entry entry) {
        return mUserId != null && mUserId.equals(entry.owner);
    }

    /** Whether the entry is a message of the current user's conversation (type, targetId). */
    private boolean isOf(Entry entry, Conversation.ConversationType type, String targetId) {
        return isMine(entry) && entry.message.getConversationType() == type
                && entry.message.getTargetId().equals(targetId);
    }

    private int unreadCount(Conversation.ConversationType type, String targetId) {
        int count = 0;
        for (Message message : messagesOf(type, targetId)) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE
                    && !message.getReceivedStatus().isRead()) {
                count++;
            }
        }
        return count;
    }

    private String key(Conversation.ConversationType type, String targetId) {
        return mUserId + "|" + type + "|" + targetId;
    }

    private void notifyUnreadObservers() {
        for (final Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> observer
                : new ArrayList<>(mUnreadObservers.entrySet())) {
            int count = 0;
            for (Conversation conversation : getConversationList(observer.getValue())) {
                count += conversation.getUnreadMessageCount();
            }
            final int total = count;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.getKey().onCountChanged(total);
                }
            });
        }
    }
}
