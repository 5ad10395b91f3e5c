/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): the callback and listener types of the client. The client itself is
 * io.rong.imkit.RongIMClientWrapper.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public final class RongIMClient {

    private RongIMClient() {
    }

    public enum ErrorCode {
        /** A message was sent while no user was connected. */
        NOT_CONNECTED
    }

    public static abstract class ConnectCallback {
        /** The token is not one the backend issued. */
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        /** The message is in the store, before its image goes out. */
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more received messages follow in the same batch. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1),
            CONNECTED(0),
            CONNECTING(1),
            DISCONNECTED(2),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3);

            private final int mValue;

            ConnectionStatus(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }
        }

        void onChanged(ConnectionStatus status);
    }
}
