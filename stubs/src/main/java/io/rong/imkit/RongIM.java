/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): the entry point. init makes a new, empty in-process store (RongIMClientWrapper);
 * connect accepts the tokens the backend issues ("rtc-<userId>"); startPrivateChat opens the app's
 * conversation screen through the VIEW intent rong://<package>/conversation/private?targetId=&title=.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final RongIM sInstance = new RongIM();

    private RongIMClientWrapper mClient;
    private UserInfoProvider mUserInfoProvider;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private RongIM() {
    }

    public static void init(Context context) {
        RongContext.init(context);
        sInstance.mClient = new RongIMClientWrapper();
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sInstance.mUserInfoProvider = provider;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        sInstance.mClient.connect(token, callback);
    }

    /** The client, or null before init. */
    public RongIMClientWrapper getRongIMClient() {
        return mClient;
    }

    public void disconnect(boolean isReceivePush) {
        mClient.disconnect();
    }

    public void logout() {
        mClient.disconnect();
    }

    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... types) {
        mClient.addUnreadObserver(observer, types);
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        mClient.removeUnreadObserver(observer);
    }

    /** The user as the app's UserInfoProvider describes them, or null. */
    public UserInfo getUserInfo(String userId) {
        return mUserInfoProvider == null ? null : mUserInfoProvider.getUserInfo(userId);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
