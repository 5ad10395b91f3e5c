package com.dravevex.guardian.tools.rong;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.VolleyError;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.database.GroupUserInfos;
import com.dravevex.guardian.request.ReqRtcToken;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.RongPushClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <strong>融云Cloud Sdk 管理器</strong>
 * </p>
 */
public class RongCloudManager {
    private static final String TAG = RongCloudManager.class.getSimpleName();
    private static final String RONG_TOKEN = "rong_token";
    /**
     * Conversation list from the last getConversationList call. The next call uses it to restore
     * the latest message of a group conversation whose newest message was deleted.
     */
    private static List<Conversation> mConversations = new ArrayList<>();

    /**
     * Only the main process (package name equals process name) or the RongCloud push process
     * initialises the SDK. Any other process skips both the push registration and RongIM.init.
     */
    public static void init(Context context, String packageName, String procName) {

        if (packageName.equals(procName) || "io.rong.push".equals(procName)) {
            // 注册小米推送
            RongPushClient.registerMiPush(context, AppConstant.XIAOMI_APP_ID, AppConstant.XIAOMI_APP_KEY);

            //融云初始化
            RongIM.init(context);
        }
    }

    public static void setRMUserInfoProvider() {
        RongIM.setUserInfoProvider(new RongIMUserInfoProvider(), true);
    }

    public interface ConnectCallback {
        void onSuccess(String userId);
    }

    /**
     * 连接融云云服务器
     *
     * @param callback
     */
    public static void connect(final ConnectCallback callback) {
        Log.d(TAG, "rongConnect 连接融云");
        UserInfoBean userInfo = UserInfoUtils.getUserInfo();
        if (userInfo == null || userInfo.getRtcToken() == null) return;
        String token = (String) SPUtils.get(RONG_TOKEN, userInfo.getRtcToken());
        Log.d(TAG, "rongConnect token loaded");
        //融云连接之前 判断一下
        if (RongIM.getInstance().getRongIMClient() != null &&
                RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus().getValue() ==
                        RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {
            Log.d(TAG, "rongConnect 如果是已经连接状态，则退出");
            return;
        } else if (ValidateUtils.isEmpty(token)) {
            return;
        }

        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                // A replacement token is requested and stored in preferences under RONG_TOKEN.
                // This callback does not retry the connection.
                Log.e(TAG, "Token已经过期!");
                ReqRtcToken reqRtcToken = new ReqRtcToken();
                reqRtcToken.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                    @Override
                    public void onStarted(BaseRequestWithVolley result) {

                    }

                    @Override
                    public void onCompleted(String response) {
                        try {
                            JSONObject j = new JSONObject(response);
                            // The token is stored only when "success" is true and "result" exists.
                            // A parse failure is only printed.
                            if (JsonUtils.getBooleanValue(j, "success") && j.has("result")) {
                                SPUtils.put(RONG_TOKEN, JsonUtils.getStringValue(j, "result"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        Log.e(TAG, "ReqRtcToken error:" + error.toString());
                    }
                });

                reqRtcToken.startRequest();
            }

            @Override
            public void onSuccess(String userid) {
                if (callback != null) {
                    callback.onSuccess(userid);
                }
                Log.d(TAG, "连接融云成功 userid:" + userid);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d(TAG, "连接融云失败 errorCode:" + errorCode);
            }
        });
    }

    /**
     * The call is skipped only when the client is already disconnected and isReceivePush is true.
     * With false, disconnect is always forwarded to RongIM.
     */
    public static void disconnect(boolean isReceivePush) {
        Log.d(TAG, "rongDisconnect 断开融云连接");
        if (RongIM.getInstance().getRongIMClient() != null) {
            //融云断开之前 判断一下
            if (RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus().getValue() ==
                    RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getValue() && isReceivePush) {
                Log.d(TAG, "rongDisconnect" + " 如果是已经断开状态，则退出");
                return;
            }
            RongIM.getInstance().disconnect(isReceivePush);
        }
    }

    /**
     * 退出融云登录
     */
    public static void logout() {
        Log.d(TAG, "-CHAR- logout 退出融云登录");
        RongIM.getInstance().logout();
    }

    /**
     * 获取会话列表
     */
    public static List<Conversation> getConversationList() {
        List<Conversation> conversations = null;
        if (null != RongIM.getInstance() && RongIM.getInstance().getRongIMClient() != null)
            conversations = RongIM.getInstance().getRongIMClient().getConversationList(
                    Conversation.ConversationType.PRIVATE,
                    Conversation.ConversationType.GROUP,
                    Conversation.ConversationType.PUBLIC_SERVICE);

        if (conversations != null) {
            for (Conversation conversation : conversations) {

                if (Conversation.ConversationType.GROUP.getValue() == conversation.getConversationType().getValue()) {
                    String isPush = "";
                    // The object name identifies the message class, so each cast matches the name
                    // checked.
                    if ("RC:TxtMsg".equals(conversation.getObjectName())) {
                        isPush = ((TextMessage) conversation.getLatestMessage()).getExtra();
                    } else if ("RC:ImgMsg".equals(conversation.getObjectName())) {
                        isPush = ((ImageMessage) conversation.getLatestMessage()).getExtra();
                    } else if ("RC:VcMsg".equals(conversation.getObjectName())) {
                        isPush = ((VoiceMessage) conversation.getLatestMessage()).getExtra();
                    }
                    if ("parents".equals(isPush)) {
                        UserInfoBean userInfo = UserInfoUtils.getUserInfo();
                        // Messages the current user sent are kept.
                        if (userInfo != null && !conversation.getSenderUserId().equals(userInfo.get_id())) {
                            int[] messageIds = {conversation.getLatestMessageId()};

                            RongIM.getInstance().getRongIMClient().deleteMessages(messageIds);

                            // The latest message is taken from the previous list's entry with the
                            // same target. If none matches, the deleted message stays as the
                            // latest.
                            for (Conversation data : mConversations) {
                                if (conversation.getTargetId().equals(data.getTargetId())) {
                                    conversation.setLatestMessage(data.getLatestMessage());
                                }
                            }
                            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() - 1);
                        }
                    }
                }
            }

            // 缓存会话列表
            mConversations = conversations;
        }

        // 如果会话列表为空，创建一个空数据源
        if (conversations == null) {
            conversations = new ArrayList<>();
        }

        return conversations;
    }


    /**
     * Sums unread counts over private conversations only. Returns 0 when the client is absent.
     */
    public static int getUnreadAddressCountTotal() {
        int unreadAddressCount = 0;
        if (RongIM.getInstance().getRongIMClient() != null) {
            List<Conversation> friendsConversations = RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.PRIVATE);
            if (friendsConversations != null && friendsConversations.size() > 0) {
                for (Conversation data : friendsConversations) {
                    unreadAddressCount += data.getUnreadMessageCount();
                }
            }
        }
        return unreadAddressCount;
    }


    public static class RongIMUserInfoProvider implements RongIM.UserInfoProvider {
        @Override
        public UserInfo getUserInfo(final String userId) {
            Log.d(RongCloudManager.TAG, "UserInfoProvider is called" + " userId = " + userId);

            // Looks up the local database only. An unknown id returns null.
            GroupUserInfos userInfos = DBContext.getInstance().searcheGroupUserInfosById(userId);

            UserInfo userInfo = null;
            if (null != userInfos) {
                // The thumbnail path is appended directly to BASE_URL with no separator added.
                userInfo = new UserInfo(userInfos.getUserId(), userInfos.getUserName(), Uri.parse(ApiConstant.BASE_URL + userInfos.getAvatarThumb()));
            }

            return userInfo;
        }
    }
}
