package com.dravevex.guardian.constant;

public final class AppConstant {

    private AppConstant() {
    }

    // local broadcasts
    public static final String BROADCAST_ACTION_PAY_SUCCESS = "com.dravevex.guardian.action.PAY_SUCCESS";
    public static final String BROADCAST_ACTION_ORDER_SUCCESS = "com.dravevex.guardian.action.ORDER_SUCCESS";
    public static final String BROADCAST_ACTION_UNREAD_MESSAGE = "com.dravevex.guardian.action.UNREAD_MESSAGE";
    public static final String BROADCAST_ACTION_UPDATE_REPUTATION_TIPS = "com.dravevex.guardian.action.UPDATE_REPUTATION_TIPS";
    public static final String BROADCAST_ACTION_CONTEST_PERFECT_INFO_SUCCESS = "com.dravevex.guardian.action.CONTEST_PERFECT_INFO_SUCCESS";
    public static final String BROADCAST_TAB_RELOAD_ACTION = "com.dravevex.guardian.action.TAB_RELOAD";
    public static final String BROADCAST_APP_FINISH_ACTION = "com.dravevex.guardian.action.APP_FINISH";
    // extra of BROADCAST_TAB_RELOAD_ACTION: the String[] of tab ids to reload
    public static final String BROADCAST_TAB_RELOAD_PARAM_KEY = "tab_reload_tab_ids";

    // SDK keys
    public static final String WECHAT_APP_ID = "wx_guardian_app";
    public static final String WECHAT_APP_SECRET = "wx_guardian_secret";
    public static final String QQ_APP_ID = "qq_guardian_app";
    public static final String QQ_APP_KEY = "qq_guardian_key";
    public static final String XIAOMI_APP_ID = "mi_guardian_app";
    public static final String XIAOMI_APP_KEY = "mi_guardian_key";

    // where the app stands when no location is had: the default city 无锡
    public static final double DEFAULT_LATITUDE = 31.491169;
    public static final double DEFAULT_LONGITUDE = 120.311910;

    // chat: messages fetched a page, longest voice message in seconds
    public static final int CONVERSATION_CHAT_MESSAGE_MAX_COUNT = 20;
    public static final int CONVERSATION_CHAT_VOICE_RECORDING_MAX_TIME = 60;
}
