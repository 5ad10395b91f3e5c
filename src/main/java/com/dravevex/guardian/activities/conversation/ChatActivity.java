/*
 * Runs a chat screen on the Rong IM client for the conversation passed in the "message" intent
 * extra, and stops setting up when that extra is missing. History is loaded newest-last into
 * MessageAdapter, older pages are fetched when the list is scrolled to its top, and incoming
 * messages and connection changes arrive through onReceived and onChanged, which post their UI
 * work to the main thread. Outgoing text, voice and picture messages get the content extra
 * "parents", while incoming content is kept only when its extra is "teacher". Two Timers post
 * through Handlers to drive the recording countdown and, after a push launch, repeated history
 * reloads, and lifecycle methods release the wake lock, listeners and connection.
 */
package com.dravevex.guardian.activities.conversation;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.conversation.ExpandGridView;
import com.dravevex.guardian.adapter.conversation.ExpressionAdapter;
import com.dravevex.guardian.adapter.conversation.ExpressionPagerAdapter;
import com.dravevex.guardian.adapter.conversation.MessageAdapter;
import com.dravevex.guardian.adapter.conversation.VoicePlayClickListener;
import com.dravevex.guardian.base.BaseActivity;
import com.dravevex.guardian.bean.MessageBean;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.SmileUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.tools.rong.RongCloudManager;
import com.dravevex.guardian.tools.rong.VoiceRecorderUtils;
import com.dravevex.guardian.view.PasteEditText;
import com.dravevex.guardian.view.dialog.CommonDialog;
import com.dravevex.guardian.view.viewpager.CirclePageIndicator;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 类描述：聊天页面
 * <p/>
 */
@EActivity(R.layout.activity_chat)
public class ChatActivity
        extends BaseActivity
        implements View.OnClickListener, RongIMClient.OnReceiveMessageListener, RongIMClient.ConnectionStatusListener {

    /**
     * Tag for the Log.e calls in sendText, sendVoice and sendPicture.
     */
    private static final String TAG = ChatActivity.class.getSimpleName();

    @ViewById(R.id.rl_face_container) RelativeLayout emojiIconContainer; // 表情图标布局
    @ViewById(R.id.vPager) ViewPager expressionViewpager; // 表情viewpager
    @ViewById(R.id.cpi_indicator) CirclePageIndicator expressionIndicator; // 表情指示器
    @ViewById(R.id.btn_more) Button btnMore; // 更多按钮
    @ViewById(R.id.rl_input_text) RelativeLayout rlInputText; // 输入文本区
    @ViewById(R.id.btn_send) Button btnSend; // 发送按钮
    @ViewById(R.id.pb_load_more) ProgressBar pbLoadMore; // 加载更多的进度条
    @ViewById(R.id.tv_press_to_speak) TextView tvPressToSpeak; // 按住说话（文字）
    @ViewById(R.id.recording_hint) TextView recordingHint; // 录音提示
    @ViewById(R.id.rl_recording_container) RelativeLayout recordingContainer; // 录音图标容器
    @ViewById(R.id.mic_image) ImageView micImage; // 按住说话（图标）

    @ViewById(R.id.btn_keyboard_mode) Button btnKeyboardMode; // 键盘模式按钮
    @ViewById(R.id.et_send_text) PasteEditText etSendText; // 输入发送文本控件
    @ViewById(R.id.btn_voice_mode) Button btnVoiceMode; // 语音模式按钮
    @ViewById(R.id.ll_press_to_speak) LinearLayout llPressToSpeak; // 按住说话
    @ViewById(R.id.ll_more_container) LinearLayout llMoreContainer; // 更多布局
    @ViewById(R.id.ll_more) LinearLayout llMore; // 更多

    /**
     * Most paths that add messages call setSelection(getCount() - 1) on this list so the newest
     * row stays in view.
     */
    @ViewById(R.id.lv_chat_list) ListView lvChatList;

    //菜单中的其他用到UI的
    @ViewById(R.id.iv_emoticons_normal) ImageView ivEmoticonsNormal;
    /**
     * Every handler in this class sets ivEmoticonsNormal and ivEmoticonsChecked together with
     * opposite visibility; the checked icon being visible means the emoji page is open.
     */
    @ViewById(R.id.iv_emoticons_checked) ImageView ivEmoticonsChecked;
    @ViewById(R.id.ll_search) LinearLayout llNaviRightItemSearch;
    /**
     * Opens ChatDetailActivity; the listener is attached in initActionBar only when mMessage is
     * present.
     */
    @ViewById(R.id.ll_setting) LinearLayout llNaviRightItemSetting;

    /**
     * List handed to MessageAdapter, oldest first because getLatestMessages reverses the client's
     * result; clearMessagesUnreadStatus also uses it as a non-empty check.
     */
    private List<Message> mChatMessages; // 聊天记录
    private String mChatName; // 聊天显示名称

    /**
     * Target id read from mMessage in setUpView; getLatestMessages returns an empty list while it
     * is still null, so it must be set before the first load.
     */
    private String mTargetId; // 会话ID
    /**
     * Paging guard checked by ListScrollListener together with isHaveMoreData; a load starts only
     * when this is false and that is true.
     */
    private boolean isLoadingMoreData = false; // 正在加载更多数据标识
    /**
     * Turned false once a history page comes back shorter than
     * CONVERSATION_CHAT_MESSAGE_MAX_COUNT, which stops further paging.
     */
    private boolean isHaveMoreData = true; // 是否能加载更多数据标识
    /**
     * -1 until the first non-empty load; then the id of the message that the reversal puts at the
     * top of the list, passed to getHistoryMessages as the anchor for the next older page.
     */
    private int oldestMessageId = -1; // 当前最旧的一条消息的id

    private InputMethodManager manager; // 软件盘管理
    private ClipboardManager clipboard; // 复制粘贴管理

    private VoiceRecorderUtils voiceRecorder; // 录音工具类
    /**
     * Limit compared with mReceiveMessageTimercount on each tick of the push reload timer.
     */
    private final int RECEIVE_MESSAGE_TIMER_MAX_COUNT = 5;
    /**
     * Incremented after each reload tick and never reset in this class.
     */
    private int mReceiveMessageTimercount = 0; // 接收消息定时器执行次数(达到最大次数时停止定时器)
    /**
     * True while the finger is above the press-to-speak area; the countdown tick then leaves the
     * cancel hint untouched.
     */
    private boolean isVoiceRecordingCancel; // 录音是否被取消
    /**
     * Seconds left in the current recording: reset by startRecordingTimer, decremented once per
     * tick, and recording is stopped when it reaches 0; ACTION_MOVE restores the normal hint only
     * while it is at least 12.
     */
    private int mRecordingMaxTime; // 录音最长时间
    private Timer mRecordingTimer; // 录音操作定时器
    private Timer mReceiveMessageTimer; // 接收消息操作定时器
    /**
     * Fourteen animation frames; micAnimaImageHandler indexes this array by msg.what, so the
     * recorder has to post values 0 to 13.
     */
    private Drawable[] micAnimaImages; // 按住说话显示录音时长变化动画集
    /**
     * Created in setUpView, acquired on press-to-speak down and released on up, on a failed start
     * and in onPause.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Created in setUpView; onReceived, onChanged, the receive timer and onStart all refresh
     * through it.
     */
    private MessageAdapter mChatListAdapter; // 消息列表适配器
    private List<String> expressionIconlist;
    /**
     * Conversation descriptor from the intent; supplies conversation type, target id and chat
     * name, and null makes init stop after initActionBar.
     */
    private MessageBean mMessage;
    /**
     * Name and avatar below start empty and are overwritten in initUserInfo before the adapter
     * constructor receives them.
     */
    private String mUserName = ""; // 用户名(用于消息显示发送者名称)
    private String mUserAvatar = ""; // 用户头像(用于消息显示头像地址)
    public int playMsgId; // 正在播放的消息的ID
    /**
     * Paths from the picker's "select_result" extra; sendPicture compares its size with the send
     * queue to decide when to refresh.
     */
    private ArrayList<String> mPhotoSelectPaths; // 调用相册返回的图片路径
    /**
     * Source file names of queued pictures in the order added; the head is the only entry
     * sendImageAvailable accepts, and sendImageEnd removes it.
     */
    private ArrayList<String> mSendImageQueue; // 图片发送队列
    /**
     * ImageMessage objects built by sendPicture, appended to the list as one batch.
     */
    private ArrayList<Message> mImageMessageQueue; // 发送的图片消息
    /**
     * Last status seen by onChanged, null before its first call; used to detect a change into
     * CONNECTED.
     */
    private RongIMClient.ConnectionStatusListener.ConnectionStatus mRongCloudConnectionStatus; // 融云连接状态信息

    /**
     * Of these codes, onActivityResult acts only on CONTEXT_MENU, EMPTY_HISTORY, LOCAL,
     * COPY_AND_PASTE, ADD_TO_BLACKLIST and the group that calls resendMessage.
     */
    private final int REQUEST_CODE_EMPTY_HISTORY = 2;
    private final int REQUEST_CODE_CONTEXT_MENU = 3;
    private final int REQUEST_CODE_MAP = 4;
    private final int REQUEST_CODE_TEXT = 5;
    private final int REQUEST_CODE_VOICE = 6;
    private final int REQUEST_CODE_PICTURE = 7;
    private final int REQUEST_CODE_LOCATION = 8;
    private final int REQUEST_CODE_NET_DISK = 9;
    private final int REQUEST_CODE_FILE = 10;
    private final int REQUEST_CODE_COPY_AND_PASTE = 11;
    private final int REQUEST_CODE_PICK_VIDEO = 12;
    private final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
    private final int REQUEST_CODE_VIDEO = 14;
    private final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
    private final int REQUEST_CODE_SELECT_USER_CARD = 16;
    private final int REQUEST_CODE_SEND_USER_CARD = 17;
    private final int REQUEST_CODE_CAMERA = 18;
    private final int REQUEST_CODE_LOCAL = 19;
    private final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
    private final int REQUEST_CODE_GROUP_DETAIL = 21;
    private final int REQUEST_CODE_SELECT_VIDEO = 23;
    private final int REQUEST_CODE_SELECT_FILE = 24;
    private final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;

    /**
     * Compared against resultCode only when the request was REQUEST_CODE_CONTEXT_MENU.
     */
    private final int RESULT_CODE_COPY = 1;
    private final int RESULT_CODE_DELETE = 2;
    private final int RESULT_CODE_FORWARD = 3;
    private final int RESULT_CODE_OPEN = 4;
    private final int RESULT_CODE_DWONLOAD = 5;
    private final int RESULT_CODE_TO_CLOUD = 6;
    private final int RESULT_CODE_EXIT_GROUP = 7;

    /**
     * Prefix that pasted clipboard text is tested against in the COPY_AND_PASTE result.
     */
    private final String COPY_IMAGE = "TEACHER";

    /**
     * Runs once the views are injected; initActionBar reads mMessage first, and when it is null
     * the activity is already finishing, so the remaining steps, which need mMessage and the user
     * info, are skipped.
     */
    @AfterViews
    void init() {
        initActionBar();
        if (mMessage == null) {
            return;
        }
        initUserInfo();
        initView();
        setUpView();
    }

    /**
     * 初始化ActionBar相关操作
     */
    private void initActionBar() {
        // 从推送进入时启动接收消息定时器
        if (getIntent().getExtras() != null && "push".equals(getIntent().getExtras().getString("start"))) {
            // A push launch starts the reload timer; its first tick is posted to the main thread 1
            // s later, after this synchronous init pass has returned.
            startReceiveMessageTimer();
        }

        // Parcelable conversation descriptor; everything after this depends on it being present.
        mMessage = getIntent().getParcelableExtra("message");

        // 判空
        if (mMessage == null) {
            // Missing extra: a toast, then finish(); init returns right after this call.
            Toast.makeText(this, getString(R.string.msg_chat_get_detail_error), Toast.LENGTH_SHORT).show();
            finish();
        } else {

            llNaviRightItemSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatActivity.this, ChatDetailActivity_.class);
                    intent.putExtra("message", mMessage);
                    // Request code 2 equals REQUEST_CODE_EMPTY_HISTORY, so a RESULT_OK from the
                    // detail screen reloads history in onActivityResult, and a result code 100
                    // finishes this activity.
                    startActivityForResult(intent, 2);
                }
            });

        }
    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {

        // Current user's profile; its name and thumbnail avatar go to MessageAdapter so sent rows
        // can show them.
        UserInfoBean userBean = UserInfoUtils.getUserInfo();

        mUserName = userBean.getName();
        mUserAvatar = userBean.getAvatarThumbnail();

    }

    /**
     * 初始化表情View
     */
    private void initExpressionView() {
        // Starts with the emoji page closed and the input bar in its normal background.
        ivEmoticonsNormal.setVisibility(View.VISIBLE);
        ivEmoticonsChecked.setVisibility(View.INVISIBLE);
        rlInputText.setBackgroundResource(R.drawable.input_bar_bg_normal);
        // Pages hold 20 icons each plus a delete key, emojicNnLen / 20 + 1 of them: 45 icons give
        // 3 pages of 20, 20 and 5, while 40 also give 3 pages, the last holding only the delete
        // key.
        int emojicNnLen = SmileUtils.getInstance().getEmojiCount();
        List<View> views = new ArrayList<View>();
        // Filled before any page is built, because getGridChildView slices this list.
        expressionIconlist = getExpressionIcons(emojicNnLen);
        for (int i = 1; i <= emojicNnLen / 20 + 1; i++) {
            views.add(getGridChildView(i));
        }
        // The indicator follows the pager with snapping, one dot per page.
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        expressionIndicator.setViewPager(expressionViewpager);
        expressionIndicator.setSnap(true);
        //表情键盘事件(从键盘切换至表情)
        ivEmoticonsNormal.setOnClickListener(this);
        //表情键盘事件(从表情切换至键盘)
        ivEmoticonsChecked.setOnClickListener(this);
    }

    /**
     * 初始化语音View
     */
    private void initVoiceView() {
        // Frames 0 to 13, matching the index the recorder posts to micAnimaImageHandler.
        micAnimaImages = new Drawable[]{
                getResources().getDrawable(R.mipmap.chat_voice_animate_01),
                getResources().getDrawable(R.mipmap.chat_voice_animate_02),
                getResources().getDrawable(R.mipmap.chat_voice_animate_03),
                getResources().getDrawable(R.mipmap.chat_voice_animate_04),
                getResources().getDrawable(R.mipmap.chat_voice_animate_05),
                getResources().getDrawable(R.mipmap.chat_voice_animate_06),
                getResources().getDrawable(R.mipmap.chat_voice_animate_07),
                getResources().getDrawable(R.mipmap.chat_voice_animate_08),
                getResources().getDrawable(R.mipmap.chat_voice_animate_09),
                getResources().getDrawable(R.mipmap.chat_voice_animate_10),
                getResources().getDrawable(R.mipmap.chat_voice_animate_11),
                getResources().getDrawable(R.mipmap.chat_voice_animate_12),
                getResources().getDrawable(R.mipmap.chat_voice_animate_13),
                getResources().getDrawable(R.mipmap.chat_voice_animate_14)
        };
        // 录音工具类
        voiceRecorder = new VoiceRecorderUtils(micAnimaImageHandler);
        // The touch listener drives the whole record, cancel and send cycle; voiceRecorder must
        // already exist when it first fires.
        llPressToSpeak.setOnTouchListener(new PressToSpeakListen());
    }

    /**
     * 初始化输入文本框
     */
    private void initInputText() {
        // 1.Focus
        rlInputText.requestFocus();
        // 2.设置View设置的点击事件
        etSendText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Swaps the input bar background between active and normal as the text field gains or
            // loses focus.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rlInputText.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    rlInputText.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }
            }
        });

        // Tapping the field closes both the emoji page and the more grid and resets the emoji
        // toggle, so the keyboard has the screen.
        etSendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlInputText.setBackgroundResource(R.drawable.input_bar_bg_active);
                llMore.setVisibility(View.GONE);
                ivEmoticonsNormal.setVisibility(View.VISIBLE);
                ivEmoticonsChecked.setVisibility(View.INVISIBLE);
                emojiIconContainer.setVisibility(View.GONE);
                llMoreContainer.setVisibility(View.GONE);
            }
        });

        // Keeps exactly one of More and Send visible, based on whether the field holds text.
        etSendText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows Send; clearing the field, as sendText does, brings More
                // back.
                if (!TextUtils.isEmpty(s)) {
                    btnMore.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                } else {
                    btnMore.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化View布局
     */
    private void initView() {
        // 初始化表情View
        initExpressionView();
        // 初始化语音View
        initVoiceView();
        // 初始化输入区View
        initInputText();
    }

    /**
     * The UI work is posted with runOnUiThread because it touches the adapter and the list.
     */
    @Override
    public boolean onReceived(final Message message, int i) {
        final Message finalMessage = message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any received message ends the push polling timer.
                unregistReceiveMessageTimer();
                // The sender tag is read from the extra of text, image and voice content; any
                // other content type leaves it empty and falls into the delete branch.
                String sender = "";
                MessageContent messageContent = finalMessage.getContent();
                if (messageContent instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) messageContent;
                    sender = textMessage.getExtra();
                } else if (messageContent instanceof ImageMessage) {
                    ImageMessage imageMessage = (ImageMessage) messageContent;
                    sender = imageMessage.getExtra();
                } else if (messageContent instanceof VoiceMessage) {
                    VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                    sender = voiceMessage.getExtra();
                }
                // Only "teacher" content is shown: unread status is cleared, the message appended
                // and the list scrolled to the end.
                if ("teacher".equals(sender)) {
                    clearMessagesUnreadStatus();
                    mChatListAdapter.refresh(finalMessage);
                    lvChatList.setSelection(lvChatList.getCount() - 1);
                } else {
                    // Everything else is removed from local storage by its id, so it is absent
                    // from later history loads as well.
                    int[] msgIds = new int[]{
                            finalMessage.getMessageId()
                    };
                    RongIM.getInstance().getRongIMClient().deleteMessages(msgIds);
                }
            }
        });
        return true;
    }

    /**
     * 绘制View相关操作
     */
    private void setUpView() {
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed on entry; the wake lock built
        // next uses SCREEN_DIM_WAKE_LOCK and is held only while recording.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 防止锁屏
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "teacher");

        // 获取聊天名称
        mChatName = mMessage.getChatName();

        // 设置聊天名称
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        // The title comes from mMessage's chat name; the same name is passed to the voice
        // recorder.
        tvName.setText(mChatName);

        // 获取会话ID
        mTargetId = mMessage.getTargetId();

        // 获取聊天消息列表
        mChatMessages = getLatestMessages();

        // 刷新未读消息
        clearMessagesUnreadStatus();

        // The adapter gets the list loaded just above plus the user's name and avatar.
        mChatListAdapter = new MessageAdapter(this, mChatMessages, mUserName, mUserAvatar);
        lvChatList.setAdapter(mChatListAdapter);
        lvChatList.setOnScrollListener(new ListScrollListener());
        // Jumps to the last row only when there is history; an empty list has no position to
        // select.
        int count = lvChatList.getCount();
        if (count > 0) {
            lvChatList.setSelection(count - 1);
        }
        // Touching the list hides the keyboard and every panel.
        lvChatList.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                llMore.setVisibility(View.GONE);
                ivEmoticonsNormal.setVisibility(View.VISIBLE);
                ivEmoticonsChecked.setVisibility(View.INVISIBLE);
                emojiIconContainer.setVisibility(View.GONE);
                llMoreContainer.setVisibility(View.GONE);
                // Returning false leaves the event to the list, so it still scrolls and handles
                // row clicks.
                return false;
            }
        });
        // Listeners are registered last, once mChatListAdapter exists, since both callbacks use
        // it.
        setRongCloudListener();
    }

    /**
     * Reloads only on a change into CONNECTED: previous status null or not CONNECTED, new one
     * CONNECTED. CONNECTING then CONNECTED triggers a reload; CONNECTED reported twice reloads
     * only the first time.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // 当融云连接状态发生改变
        if ((mRongCloudConnectionStatus == null
             || RongIMClient.ConnectionStatusListener
                .ConnectionStatus
                .CONNECTED
                .getValue() != mRongCloudConnectionStatus.getValue())
            && connectionStatus.getValue() == RongIMClient.ConnectionStatusListener
                .ConnectionStatus
                .CONNECTED
                .getValue()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // refresh(list, false) is used by every full reload here, run on the UI thread
                    // because this callback may come from elsewhere.
                    mChatListAdapter.refresh(getLatestMessages(), false);
                }
            });
        }
        // Stored after the check, on every call, so the next callback compares against this one.
        mRongCloudConnectionStatus = connectionStatus;
    }

    /**
     * 注册融云监听
     */
    private void setRongCloudListener() {
        // The returned client is not used; the listeners are set through RongIMClientWrapper's
        // static setters, and this method runs again from the receive timer and onStart after a
        // reconnect.
        RongIM.getInstance().getRongIMClient();
        RongIMClientWrapper.setOnReceiveMessageListener(this);
        RongIM.getInstance().getRongIMClient();
        RongIMClientWrapper.setConnectionStatusListener(this);
    }

    /**
     * 获取聊天记录
     */
    private List<Message> getLatestMessages() {
        // Returns an empty list, never null, when the client or target id is missing or the client
        // returns null.
        List<Message> messages = null;
        if (RongIM.getInstance() != null
            && RongIM.getInstance().getRongIMClient() != null
            && mTargetId != null) {

            // Asks for at most CONVERSATION_CHAT_MESSAGE_MAX_COUNT messages of this conversation.
            messages =
                RongIM.getInstance().getRongIMClient().getLatestMessages(
                    mMessage.getConversationType(),
                    mTargetId,
                    AppConstant.CONVERSATION_CHAT_MESSAGE_MAX_COUNT);
        }

        if (messages == null) {
            messages = new ArrayList<>();
        }

        // 取得最旧的聊天记录ID
        if (messages.size() > 0) {
            // Side effect: oldestMessageId is updated only when messages came back; an empty
            // result keeps the previous anchor. If the client returns ids 30, 29, 28 in that
            // order, the anchor becomes 28 and the reversed list reads 28, 29, 30.
            oldestMessageId = messages.get(messages.size() - 1).getMessageId();
        }

        // 将聊天记录当前最新记录显示在最底部
        Collections.reverse(messages);

        // The list is reversed in place, so the caller receives the oldest-first order
        // MessageAdapter shows from top to bottom.
        return messages;
    }

    /**
     * 刷新未读消息
     */
    private void clearMessagesUnreadStatus() {
        // The client is asked to clear unread status only while mChatMessages holds at least one
        // message.
        if (mChatMessages == null || mChatMessages.size() == 0) {
        } else {
            RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(mMessage.getConversationType(), mTargetId);
        }
    }

    /**
     * 处理返回结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回Intent数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 100 finishes the activity, but there is no return, so the checks below
        // still run.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            finish();
        }
        // Each context-menu result code leads to a break here, so these results change nothing on
        // screen.
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
                case RESULT_CODE_COPY:
                    break;
                case RESULT_CODE_DELETE:
                    break;
                case RESULT_CODE_FORWARD:

                    break;
                default:
                    break;
            }
        }
        // Everything below handles RESULT_OK only.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Also reached from ChatDetailActivity, which was started with the same request
                // code 2.
                case REQUEST_CODE_EMPTY_HISTORY:
                    //清空聊天记录，更新界面
                    mChatMessages = getLatestMessages();
                    // Replaces the whole adapter content with the freshly loaded history.
                    mChatListAdapter.refresh(mChatMessages, false);
                    break;
                // 调用相册返回
                case REQUEST_CODE_LOCAL:
                    // The picker's result Intent carries the chosen paths; a null Intent sends
                    // nothing.
                    if (data != null) {
                        // performClick runs clickBtnMore, which toggles the more panel according
                        // to its current visibility, before the pictures are processed.
                        btnMore.performClick();
                        sendPicture(data);
                    }
                    break;
                // These six request codes share resendMessage.
                case REQUEST_CODE_TEXT:
                case REQUEST_CODE_VOICE:
                case REQUEST_CODE_PICTURE:
                case REQUEST_CODE_LOCATION:
                case REQUEST_CODE_VIDEO:
                case REQUEST_CODE_FILE:
                    resendMessage();
                    break;
                case REQUEST_CODE_COPY_AND_PASTE:
                    // 粘贴
                    if (!TextUtils.isEmpty(clipboard.getText())) {
                        // Read only after TextUtils.isEmpty showed the clipboard holds text, so
                        // toString has a value to work on.
                        String pasteText = clipboard.getText().toString();
                        if (pasteText.startsWith(COPY_IMAGE)) {
                        }

                    }
                    break;
                case REQUEST_CODE_ADD_TO_BLACKLIST:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 事件监听方法
     *
     * @param view 被点击View
     */
    @Override
    public void onClick(View view) {

        // Also receives clicks from both emoji icons, which initExpressionView wires to this
        // activity.
        switch (view.getId()) {
            // 发送按钮(文本)
            case R.id.btn_send:
                // The send button passes the raw field text; sendText decides whether it is blank.
                String s = etSendText.getText().toString();
                sendText(s);
                break;
            // 图片按钮
            case R.id.btn_picture:
                selectPicFromLocal();
                break;
            // 表情按钮(从键盘切换至表情)
            case R.id.iv_emoticons_normal:
                // Opens the emoji page inside the more area, hides the function grid and the
                // keyboard.
                llMore.setVisibility(View.VISIBLE);
                ivEmoticonsNormal.setVisibility(View.INVISIBLE);
                ivEmoticonsChecked.setVisibility(View.VISIBLE);
                llMoreContainer.setVisibility(View.GONE);
                emojiIconContainer.setVisibility(View.VISIBLE);
                hideKeyboard();
                break;
            // 键盘按钮(从表情切换至键盘)
            case R.id.iv_emoticons_checked:
                // Back from emoji: the emoji page closes and the function grid is shown, but
                // llMore collapses, and the keyboard is not reopened here.
                ivEmoticonsNormal.setVisibility(View.VISIBLE);
                ivEmoticonsChecked.setVisibility(View.INVISIBLE);
                llMoreContainer.setVisibility(View.VISIBLE);
                emojiIconContainer.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 从本地选择图片
     */
    private void selectPicFromLocal() {

        // Result comes back under REQUEST_CODE_LOCAL with the paths in "select_result", read by
        // sendPicture; at most 9 pictures, camera entry shown.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 9);
        // 选择模式
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * 消息刷新操作
     */
    private void refresh(final Message message) {
        // Posted to the UI thread so it can be called from any thread: append one message, then
        // scroll to the end.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChatListAdapter.refresh(message);
                lvChatList.setSelection(lvChatList.getCount() - 1);
            }
        });
    }

    /**
     * 消息刷新操作
     */
    private void refresh(final ArrayList<Message> messages) {
        // Every message's extra is set to "teacher" before the batch is appended and the list
        // scrolled to the end.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Message message : messages) {
                    message.setExtra("teacher");
                }
                mChatListAdapter.refresh(messages);
                lvChatList.setSelection(lvChatList.getCount() - 1);
            }
        });
    }

    /**
     * 发送文本
     *
     * @param content 文本内容
     */
    private void sendText(String content) {

        // Any exception while building or showing the message is logged and the input keeps its
        // text.
        try {
            // Blank input opens a one-button dialog instead of building a message.
            if (ValidateUtils.isEmpty(content)) {

                final CommonDialog dialog = new CommonDialog(this);
                dialog.setTitle(getString(R.string.common_text_dialog_title));
                dialog.setMessage(getString(R.string.text_chat_send_blank_message));
                dialog.setRightBtnLabel(getString(R.string.common_btn_dialog_confirm));
                dialog.setRightBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            } else {

                TextMessage messageContent = TextMessage.obtain(content);
                // "parents" marks outgoing content, the counterpart of the "teacher" check in
                // onReceived.
                messageContent.setExtra("parents");
                Message message = Message.obtain(mTargetId, mMessage.getConversationType(), messageContent);
                message.setMessageDirection(Message.MessageDirection.SEND);
                message.setSentTime(new Date().getTime());

                // The message goes into the list through refresh with SEND direction and the
                // current time.
                refresh(message);

                // Clearing the field fires the TextWatcher, which swaps Send back to More.
                etSendText.setText("");

            }

        } catch (Exception e) {

            Log.e(TAG, "sendText error:" + e);

        }

    }

    /**
     * 发送语音
     *
     * @param filePath   语音路径
     * @param fileName   语音名称
     * @param length     语音时长
     * @param isResend   是否重发
     */
    private void sendVoice(String filePath, String fileName, String length, boolean isResend) {

        // A non-numeric length makes parseInt throw, which the catch below logs.
        try {
            // A missing recording file ends the method without a message or a log line.
            if (!(new File(filePath).exists())) {
                return;
            }

            // The voice content gets a file Uri and the length in seconds as an integer.
            VoiceMessage voiceContent = VoiceMessage.obtain(Uri.fromFile(new File(filePath)), Integer.parseInt(length));
            voiceContent.setExtra("parents");
            Message message = Message.obtain(mTargetId, mMessage.getConversationType(), voiceContent);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentTime(new Date().getTime());

            // Appended through refresh like text, with the "parents" extra and SEND direction.
            refresh(message);

        } catch (Exception e) {
            Log.e(TAG, "sendVoice error:" + e);
        }
    }

    /**
     * 发送图片确认
     *
     * @return boolean true 则可以进入图片处理队列
     */
    public synchronized boolean sendImageAvailable(String uuid) {

        // True only when uuid is non-null and equals the queue head; a null or empty queue gives
        // false. With a queue of a, b: a gives true, b gives false until sendImageEnd removes a.
        if (mSendImageQueue == null || mSendImageQueue.size() == 0) {
            return false;
        } else if (uuid != null && uuid.equals(mSendImageQueue.get(0))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 添加至图片发送队列
     *
     * @param uuid 发送图片文件名
     */
    public synchronized void addImageQueue(String uuid) {

        // Created on first use; a null uuid is ignored and duplicates are kept.
        if (mSendImageQueue == null) {
            mSendImageQueue = new ArrayList<>();
        }

        if (uuid != null) {
            mSendImageQueue.add(uuid);
        }
    }

    /**
     * 图片发送结束时调用此方法
     */
    public synchronized void sendImageEnd() {

        // Removes the head without checking which picture finished; no-op on a null or empty
        // queue.
        if (mSendImageQueue != null && mSendImageQueue.size() != 0) {
            mSendImageQueue.remove(0);
        }
    }

    /**
     * 图片发送队列是否为空
     */
    public synchronized boolean isImageQueueEmpty() {
        // A queue that was never created counts as empty.
        return mSendImageQueue == null || mSendImageQueue.size() == 0;
    }

    /**
     * Returns the live list without synchronization, and null before the first addImageQueue.
     */
    public ArrayList<String> getSendImageQueue() {
        return mSendImageQueue;
    }

    /**
     * 添加图片消息至队列
     *
     * @param message 发送图片消息
     */
    public synchronized void addImageMessageQueue(Message message) {

        // Created on first use; null messages are skipped.
        if (mImageMessageQueue == null) {
            mImageMessageQueue = new ArrayList<>();
        }

        // Only non-null messages are added.
        if (message != null) {
            mImageMessageQueue.add(message);
        }
    }

    /**
     * Live list, null before any picture was queued.
     */
    public ArrayList<Message> getSendImageMessageQueue() {
        return mImageMessageQueue;
    }

    /**
     * 发送图片
     *
     * @param data 图片数据
     */
    private void sendPicture(Intent data) {
        // Per selected path, re-encodes the picture into a full JPEG and a thumbnail in the cache
        // directory, builds an ImageMessage and queues both name and message; any other exception,
        // including a missing path list, is logged by the outer catch.
        try {
            // Paths come from the picker result in REQUEST_CODE_LOCAL.
            mPhotoSelectPaths = data.getStringArrayListExtra("select_result");

            // Each path gets its own file pair, name and message within this loop.
            for (String filePath : mPhotoSelectPaths) {

                // Timestamp to the millisecond; it names both cache files and, via the source
                // name, the message UId.
                String uuid = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());

                String sourceFileName = uuid + "_source.jpg";

                File imageFileSource = new File(getCacheDir(), sourceFileName);
                File imageFileThumb = new File(getCacheDir(), uuid + "_thumb.jpg");
                try {

                    // A bounds-only decode reads the picture size without loading pixels.
                    Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);


                    // Integer ratios to the screen size; the larger one becomes inSampleSize. A
                    // 4000x3000 picture on a 1080x1920 screen gives 3 and 1, so 3; a picture
                    // smaller than the screen gives 0, which the decoder treats as 1.
                    int scaleW = options.outWidth / disp.getWidth();
                    int scaleH = options.outHeight / disp.getHeight();
                    int scale = Math.max(scaleW, scaleH);

                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    // The actual decode, using the sample size computed above.
                    Bitmap bmpSource = BitmapFactory.decodeFile(filePath, options);
                    Bitmap bmpRotateSource;
                    // The rotation read from the file is applied before writing, and only when it
                    // is non-zero.
                    int degree = ImageUtils.readPictureDegree(filePath);
                    if (degree == 0) {
                        bmpRotateSource = bmpSource;
                    } else {
                        bmpRotateSource = ImageUtils.rotatingImageView(degree, bmpSource);
                    }
                    // The source copy is written at JPEG quality 100.
                    imageFileSource.createNewFile();
                    FileOutputStream fosSource = new FileOutputStream(imageFileSource);
                    bmpRotateSource.compress(Bitmap.CompressFormat.JPEG, 100, fosSource);
                    fosSource.close();

                    // The thumbnail is limited to 240 px wide while keeping its aspect ratio:
                    // scale-to-fit CENTER turns 1000x750 into 240x180, and a picture already 240
                    // px or narrower keeps its size.
                    Matrix m = new Matrix();

                    float rWidth = (float) bmpRotateSource.getWidth();
                    float rHeight = (float) bmpRotateSource.getHeight();
                    if (rWidth > 240f) {
                        rWidth = 240f;
                    }
                    m.setRectToRect(new RectF(0, 0, bmpRotateSource.getWidth(), bmpRotateSource.getHeight()), new RectF(0, 0, rWidth, rHeight / rWidth * rWidth), Matrix.ScaleToFit.CENTER);

                    // createBitmap with the matrix yields the scaled copy, written below at JPEG
                    // quality 60.
                    Bitmap bmpThumb = Bitmap.createBitmap(bmpRotateSource, 0, 0, bmpRotateSource.getWidth(), bmpRotateSource.getHeight(), m, true);
                    imageFileThumb.createNewFile();
                    FileOutputStream fosThumb = new FileOutputStream(imageFileThumb);
                    bmpThumb.compress(Bitmap.CompressFormat.JPEG, 60, fosThumb);
                    fosThumb.close();

                    // When degree was 0, bmpRotateSource is the same object as bmpSource, so the
                    // isRecycled check stops it from being recycled twice.
                    if (bmpSource != null && !bmpSource.isRecycled()) {
                        bmpSource.recycle();
                    }
                    if (bmpRotateSource != null && !bmpRotateSource.isRecycled()) {
                        bmpRotateSource.recycle();
                    }
                    if (bmpThumb != null && !bmpThumb.isRecycled()) {
                        bmpThumb.recycle();
                    }
                } catch (IOException e) {
                    // After an IOException the message is still built below from whatever files
                    // exist.
                    Log.e(TAG, "sendPicture error:" + e);
                }

                // Thumbnail Uri first, source Uri second.
                ImageMessage messageContent = ImageMessage.obtain(Uri.fromFile(imageFileThumb), Uri.fromFile(imageFileSource));
                messageContent.setExtra("parents");
                Message message = Message.obtain(mTargetId, mMessage.getConversationType(), messageContent);
                message.setMessageDirection(Message.MessageDirection.SEND);
                message.setSentTime(new Date().getTime());
                // The UId equals the queued source file name, so code holding the message can
                // match it against the head of mSendImageQueue.
                message.setUId(sourceFileName);
                addImageQueue(sourceFileName);
                addImageMessageQueue(message);

                // The batch is refreshed when the queue size reaches the number of selected paths;
                // choosing 3 pictures with an empty queue refreshes once, after the third.
                if (mPhotoSelectPaths.size() == getSendImageQueue().size()) {
                    refresh(getSendImageMessageQueue());
                }

            }

        } catch (Exception e) {

            Log.e(TAG, "sendPicture error:" + e);

        }

    }

    /**
     * 重发消息
     */
    private void resendMessage() {

    }

    /**
     * 发送消息-打开语音发送界面
     *
     * @param view 点击的View
     */
    @SuppressWarnings("UnusedParameters")
    public void setVoiceMode(View view) {
        // Voice mode hides the keyboard and text row, hides the clicked button and shows the
        // keyboard-mode button and the press-to-speak area; the emoji page closes.
        hideKeyboard();
        rlInputText.setVisibility(View.GONE);
        llMore.setVisibility(View.GONE);
        // The view passed in is the button that was clicked, hidden so its counterpart replaces
        // it.
        view.setVisibility(View.GONE);
        btnKeyboardMode.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.GONE);
        btnMore.setVisibility(View.VISIBLE);
        llPressToSpeak.setVisibility(View.VISIBLE);
        ivEmoticonsNormal.setVisibility(View.VISIBLE);
        ivEmoticonsChecked.setVisibility(View.INVISIBLE);
        llMoreContainer.setVisibility(View.VISIBLE);
        emojiIconContainer.setVisibility(View.GONE);
    }

    /**
     * 发送消息-打开键盘发送界面
     *
     * @param view 点击的View
     */
    @SuppressWarnings("UnusedParameters")
    public void setKeyboardMode(View view) {
        // Reverses setVoiceMode and focuses the text field.
        rlInputText.setVisibility(View.VISIBLE);
        llMore.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        btnVoiceMode.setVisibility(View.VISIBLE);
        etSendText.requestFocus();
        llPressToSpeak.setVisibility(View.GONE);
        // Same rule as the TextWatcher: More for an empty field, Send otherwise.
        if (TextUtils.isEmpty(etSendText.getText())) {
            btnMore.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.GONE);
        } else {
            btnMore.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发送消息-更多操作
     *
     * @param v 点击的View
     */
    @Click(R.id.btn_more)
    @SuppressWarnings("UnusedParameters")
    void clickBtnMore(View v) {
        // 使键盘失效
        if (llMore.getVisibility() == View.GONE) {
            // Closed panel: hide the keyboard and show the function grid, never the emoji page.
            hideKeyboard();
            llMore.setVisibility(View.VISIBLE);
            llMoreContainer.setVisibility(View.VISIBLE);
            emojiIconContainer.setVisibility(View.GONE);
            // 当键盘隐藏浮动布局显示，再点击浮动布局
        } else if (emojiIconContainer.getVisibility() == View.VISIBLE) {
            // Emoji page open: switch to the function grid and reset the emoji toggle; the panel
            // stays open.
            emojiIconContainer.setVisibility(View.GONE);
            llMoreContainer.setVisibility(View.VISIBLE);
            ivEmoticonsNormal.setVisibility(View.VISIBLE);
            ivEmoticonsChecked.setVisibility(View.INVISIBLE);
        } else {
            // Function grid already showing: close the panel.
            llMore.setVisibility(View.GONE);
        }
    }

    /**
     * 发送消息-发送文字
     *
     * @param v 点击的View
     */
    @SuppressWarnings("UnusedParameters")
    public void clickSendText(View v) {

        // Scrolls to the newest message and closes the more panel if it is open.
        lvChatList.setSelection(lvChatList.getCount() - 1);
        if (llMore.getVisibility() == View.VISIBLE) {
            llMore.setVisibility(View.GONE);
            ivEmoticonsNormal.setVisibility(View.VISIBLE);
            ivEmoticonsChecked.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * 启动定时器-录音操作
     */
    @SuppressLint("HandlerLeak")
    private void startRecordingTimer() {

        // Cancels any earlier countdown so only one timer runs per recording.
        unregistRecordingTimer();
        // Daemon timer; the first tick comes after 1 s and then one per second.
        mRecordingTimer = new Timer(true);
        mRecordingMaxTime = AppConstant.CONVERSATION_CHAT_VOICE_RECORDING_MAX_TIME;
        // The Handler is bound to the calling thread, the touch handler's, so tick work runs there
        // and can change views.
        final Handler handler = new Handler();
        // With a limit of M seconds, the M-th tick brings mRecordingMaxTime to 0 and stops the
        // recording, about M seconds after the press.
        mRecordingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 剩余时间不足时显示倒计时秒数
                        if (!isVoiceRecordingCancel && mRecordingMaxTime < 12) {
                            // Shown only in the last seconds and when not cancelling; it shows the
                            // seconds left after this tick, so a count of 11 shows 10.
                            recordingHint.setText(
                                "\u8fd8\u53ef\u4ee5\u8bf4 "
                                + (mRecordingMaxTime - 1)
                                + " \u79d2");
                            recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        }

                        // Decremented even while cancelling, so the limit holds in every state.
                        mRecordingMaxTime--;
                        // 自动保存录音
                        if (mRecordingMaxTime <= 0) {
                            stopVoiceRecording();
                        }
                    }
                });
            }
        }, 1000, 1000);

    }

    /**
     * 结束定时器-录音操作
     */
    private void unregistRecordingTimer() {
        // Safe to call repeatedly; the field is nulled so a later call does nothing.
        if (mRecordingTimer != null) {
            mRecordingTimer.cancel();
            mRecordingTimer = null;
        }
    }

    /**
     * 录音结束操作
     */
    private void stopVoiceRecording() {

        // Any exception is printed and a fixed toast is shown; the label and timer steps at the
        // end are skipped in that case.
        try {

            // Only an active recording is stopped; otherwise just the timer and button label are
            // reset.
            if (voiceRecorder.isRecording()) {
                // Positive values are seconds, sent as voice; -1011 and the other non-positive
                // values each get their own toast and no message.
                int length = voiceRecorder.stopRecoding();
                if (length > 0) {
                    // Clamped to the maximum, so a reported 62 with a limit of 60 is sent as 60.
                    if (length > AppConstant.CONVERSATION_CHAT_VOICE_RECORDING_MAX_TIME) {
                        length = AppConstant.CONVERSATION_CHAT_VOICE_RECORDING_MAX_TIME;
                    }
                    sendVoice(voiceRecorder.getVoiceFilePath(), voiceRecorder.getVoiceFileName(mChatName), Integer.toString(length), false);
                } else if (length == -1011) {
                    // This toast belongs to the -1011 result; every other non-positive length gets
                    // the toast below.
                    Toast.makeText(getApplicationContext(), "\u65e0\u5f55\u97f3\u6743\u9650",
                        Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "\u5f55\u97f3\u65f6\u95f4\u592a\u77ed",
                        Toast.LENGTH_SHORT).show();
                }
                // The overlay hides and discardRecording runs only after sendVoice has built its
                // message.
                recordingContainer.setVisibility(View.INVISIBLE);
                if (voiceRecorder != null) {
                    voiceRecorder.discardRecording();
                }
            }

            // The countdown is cancelled on every path that reaches this line.
            unregistRecordingTimer();
            tvPressToSpeak.setText(getString(R.string.chat_btn_pushtotalk));
        } catch (Exception e) {
            // The failure is printed and a fixed toast shown; the overlay and countdown are left
            // as they were.
            e.printStackTrace();
            Toast.makeText(this, "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u68c0\u6d4b\u670d\u52a1\u5668\u662f\u5426\u8fde\u63a5", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取表情页View
     *
     * @param i 页码(从1开始)
     * @return 表情页View
     */
    private View getGridChildView(int i) {
        // Page i, from 1, takes icons (i - 1) * 20 up to 20 more, ending at the list size; page 3
        // of 45 takes 40 to 45.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<>();
        // startIndex can equal the list size, as on the third page of 40 icons, giving an empty
        // slice.
        int startIndex = (i - 1) * 20;
        int endIndex = startIndex + 20;
        if (expressionIconlist.size() - startIndex < 20) {
            endIndex = expressionIconlist.size();
        }
        list.addAll(expressionIconlist.subList(startIndex, endIndex));
        // Every page ends with the delete key.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item is the icon's drawable name or "delete_expression".
                String filename = expressionAdapter.getItem(position);
                try {
                    // Taps are ignored in voice mode, when the keyboard-mode button is visible.
                    if (btnKeyboardMode.getVisibility() != View.VISIBLE) {
                        // An icon name is resolved to a drawable id in this package, and
                        // SmileUtils turns it into text appended at the end of the field.
                        if (!"delete_expression".equals(filename)) {
                            // 添加到输入框
                            etSendText.append(SmileUtils.getInstance().getSmiledText(ChatActivity.this,
                                getResources().getIdentifier(filename, "drawable",
                                    App.getCon().getPackageName())));
                        } else {
                            // Delete does nothing on an empty field or with the cursor at position
                            // 0.
                            if (!TextUtils.isEmpty(etSendText.getText())) {

                                int selectionStart = etSendText.getSelectionStart();
                                if (selectionStart > 0) {
                                    String body = etSendText.getText().toString();
                                    String tempStr = body.substring(0, selectionStart);
                                    // If text from the last emoji start to the cursor is a known
                                    // SmileUtils key, the whole token is deleted; otherwise only
                                    // the character before the cursor.
                                    int i = SmileUtils.getInstance().getLastEmojiIndex(tempStr);
                                    if (i != -1) {
                                        CharSequence cs = tempStr.substring(i, selectionStart);
                                        if (SmileUtils.getInstance().containsKey(cs.toString())) {
                                            etSendText.getEditableText().delete(i, selectionStart);
                                        } else {
                                            etSendText.getEditableText().delete(selectionStart - 1, selectionStart);
                                        }
                                    } else {
                                        etSendText.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        return view;
    }

    /**
     * 获取表情
     *
     * @param len 表情数量
     * @return 表情列表
     */
    private List<String> getExpressionIcons(int len) {
        // Names run "emoji_1" to "emoji_" plus len; a len of 0 gives an empty list and a single
        // page with only the delete key.
        List<String> reslist = new ArrayList<>();
        for (int x = 1; x <= len; x++) {
            String filename = "emoji_" + x;
            reslist.add(filename);
        }
        return reslist;
    }


    /**
     * 生命周期方法 -- onDestroy
     */
    @Override
    protected void onDestroy() {
        // Calls System.gc() after the superclass teardown.
        super.onDestroy();
        System.gc();
    }

    /**
     * 生命周期方法 -- onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 生命周期方法 -- onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are cleared only when finishing, so a paused chat that stays alive keeps
        // receiving.
        if (isFinishing()) {
            RongIMClientWrapper.setOnReceiveMessageListener(null);
            RongIMClientWrapper.setConnectionStatusListener(null);
        }
        // Releases the lock if a recording was interrupted by leaving the screen.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Stops any voice playing through VoicePlayClickListener's shared state.
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            // 停止语音播放
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
        // An unfinished recording is discarded, not sent; any exception here is ignored.
        try {
            // 停止录音
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                recordingContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 点击按返回键
     */
    public void back(View view) {
        // Back handler with a View parameter; finishes without closing panels first.
        finish();
    }


    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // A focused view is needed for its window token; with no focus nothing is hidden.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /************************************************************************
     * 内部类
     ***********************************************************************/

    /**
     * 消息列表滚动监听
     */
    private class ListScrollListener implements android.widget.AbsListView.OnScrollListener {

        /**
         * When scrolling stops with the first row visible and paging allowed, one older page
         * before oldestMessageId is read from the client in this callback.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 拖动滚动条停止后，判断是否需要加载数据
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The list must be at its top, with no load running and more history possible.
                    if (view.getFirstVisiblePosition() == 0
                        && !isLoadingMoreData
                        && isHaveMoreData) {
                        pbLoadMore.setVisibility(View.VISIBLE);
                        // Up to CONVERSATION_CHAT_MESSAGE_MAX_COUNT messages older than the
                        // current anchor.
                        List<Message> list = RongIM.getInstance().getRongIMClient()
                            .getHistoryMessages(mMessage.getConversationType(),
                                mTargetId,
                                oldestMessageId,
                                AppConstant.CONVERSATION_CHAT_MESSAGE_MAX_COUNT);

                        // An empty page only hides the progress bar; isHaveMoreData stays true, so
                        // the next stop at the top queries again.
                        if (list == null || list.size() == 0) {
                            pbLoadMore.setVisibility(View.GONE);
                        } else {
                            // The anchor moves to the last element before reversal, the one that
                            // ends up at the top.
                            oldestMessageId = list.get(list.size() - 1).getMessageId();
                            Collections.reverse(list);
                            try {
                                // Sleeps 300 ms on this thread before the list changes, keeping
                                // the progress bar on screen that long.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                            }
                            if (list.size() != 0) {
                                // refresh(list, true) prepends the page. With a page size of 20
                                // and 7 results, row 6 is selected and paging stops.
                                mChatListAdapter.refresh(list, true);
                                // Selecting the last new row keeps the view near the message that
                                // was at the top before.
                                lvChatList.setSelection(list.size() - 1);

                                // 判断是否更多数据
                                if (list.size() != AppConstant.CONVERSATION_CHAT_MESSAGE_MAX_COUNT) {
                                    isHaveMoreData = false;
                                }
                            } else {
                                isHaveMoreData = false;
                            }

                            pbLoadMore.setVisibility(View.GONE);
                            isLoadingMoreData = false;
                        }

                    }

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * 点击返回键时先隐藏更多布局
     */
    @Override
    public void onBackPressed() {
        // The first back press closes the more panel; the next one leaves the screen.
        if (llMore.getVisibility() == View.VISIBLE) {
            llMore.setVisibility(View.GONE);
            ivEmoticonsNormal.setVisibility(View.VISIBLE);
            ivEmoticonsChecked.setVisibility(View.INVISIBLE);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * 定时器-取消
     */
    private void unregistReceiveMessageTimer() {
        // Idempotent, nulls the field after cancelling; called from onReceived, onStop and the
        // timer itself.
        if (mReceiveMessageTimer != null) {
            mReceiveMessageTimer.cancel();
            mReceiveMessageTimer = null;
        }
    }

    /**
     * 定时器-启动
     */
    @SuppressLint("HandlerLeak")
    public void startReceiveMessageTimer() {

        // Runs every second on the main thread: re-register the listeners and reload history,
        // until a message arrives, onStop runs or the limit is reached.
        unregistReceiveMessageTimer();
        // Daemon timer, first tick after 1 s, then once per second.
        mReceiveMessageTimer = new Timer(true);
        final Handler handler = new Handler();
        mReceiveMessageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs before the reload, so with a limit of 5 the tick where
                        // the count equals 5 still reloads: 6 reloads in all from a count of 0.
                        if (RECEIVE_MESSAGE_TIMER_MAX_COUNT == mReceiveMessageTimercount) {
                            unregistReceiveMessageTimer();
                        }
                        // Listeners are registered again on every tick.
                        setRongCloudListener();
                        mChatListAdapter.refresh(getLatestMessages(), false);
                        mReceiveMessageTimercount++;
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    protected void onStart() {
        // connect runs on every start, and the callback re-registers listeners and reloads
        // history.
        super.onStart();

        // 检测是否断开,断开则重新初始化
        RongCloudManager.connect(new RongCloudManager.ConnectCallback() {
            // The reload uses mChatListAdapter, so the adapter must exist by the time the callback
            // fires.
            @Override
            public void onSuccess(String userid) {
                // 当融云断开重新连接时注册接收消息监听
                setRongCloudListener();
                mChatListAdapter.refresh(getLatestMessages(), false);
            }
        });


    }

    @Override
    protected void onStop() {
        // The connection is kept only when the top activity of the current task is the generated
        // chat activity, by its short class name, so leaving to another screen disconnects.
        super.onStop();
        // 当前栈顶页面不是聊天页面时断开融云
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getRunningTasks(1) gives the running task, and topActivity is the activity at its top.
        ComponentName componentName = am.getRunningTasks(1).get(0).topActivity;
        String className = componentName.getShortClassName();
        if (!".activities.conversation.ChatActivity_".equals(className)) {
            // Disconnects with true as its argument; onStart connects again when this screen
            // returns.
            RongCloudManager.disconnect(true);
        }

        // 关闭接收消息定时器
        unregistReceiveMessageTimer();
    }

    /**
     * 按住说话录音监听
     */
    class PressToSpeakListen implements View.OnTouchListener {
        /**
         * Touch cycle: down starts recording, moving above the view arms cancel, up sends or
         * discards, and any other action discards.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isConsumedTouch = false;

            // The returned flag tells the view whether this listener consumed the event.
            switch (event.getAction()) {
                // 按住
                case MotionEvent.ACTION_DOWN:
                    // Returns false without a storage card, so this gesture starts no recording.
                    if (!CommonUtils.isExitsSdcard()) {
                        Toast.makeText(ChatActivity.this, "\u53d1\u9001\u8bed\u97f3\u9700\u8981SD\u5361\u652f\u6301\uff01", Toast.LENGTH_SHORT).show();
                        // The gesture is not consumed, so no recording starts.
                        return false;
                    }

                    try {
                        // The setup runs in a fixed order: press state, wake lock, playback stop,
                        // countdown, cancel flag, overlay and labels, and only then the recorder.
                        v.setPressed(true);
                        // Held until release or failure so the screen stays on while recording.
                        wakeLock.acquire();
                        if (VoicePlayClickListener.isPlaying)
                            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        // 启动定时器
                        startRecordingTimer();
                        // A new press starts in the not-cancelling state.
                        isVoiceRecordingCancel = false;
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText(getString(R.string.chat_move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        tvPressToSpeak.setText(getString(R.string.text_btn_chat_release_to_cancel));
                        // The recording starts last, so a failure in earlier setup never leaves a
                        // recorder running.
                        voiceRecorder.startRecording(null, mChatName, getApplicationContext());
                        isConsumedTouch = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Undoes the setup: press state, wake lock, recording and overlay, and
                        // shows a toast.
                        v.setPressed(false);
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        if (voiceRecorder != null)
                            voiceRecorder.discardRecording();
                        recordingContainer.setVisibility(View.INVISIBLE);
                        Toast.makeText(ChatActivity.this, R.string.msg_chat_recoding_fail, Toast.LENGTH_SHORT).show();
                    }

                    break;
                // 松开
                case MotionEvent.ACTION_UP:
                    // Always resets the press state, overlay and wake lock before deciding whether
                    // to send.
                    v.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    // A negative y means the finger was released above the view's top edge:
                    // discard; anywhere else stopVoiceRecording sends.
                    if (event.getY() < 0) {
                        // 放弃录音
                        voiceRecorder.discardRecording();
                    } else {

                        // 停止录音
                        stopVoiceRecording();
                    }
                    tvPressToSpeak.setText(getString(R.string.chat_btn_pushtotalk));
                    isConsumedTouch = true;
                    break;
                // 移动手指现实不同显示
                case MotionEvent.ACTION_MOVE: {
                    // Above the top edge the cancel hint and background are shown; below it the
                    // normal hints come back.
                    if (event.getY() < 0) {
                        isVoiceRecordingCancel = true;
                        recordingHint.setText(getString(R.string.chat_release_to_cancel));
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                        tvPressToSpeak.setText(getString(R.string.chat_release_to_cancel));
                    } else {
                        // Below 12 seconds the countdown owns the hint text, so it is left alone
                        // here.
                        if (mRecordingMaxTime >= 12) {
                            recordingHint.setText(getString(R.string.chat_move_up_to_cancel));
                            recordingHint.setBackgroundColor(Color.TRANSPARENT);
                            tvPressToSpeak.setText(getString(R.string.text_btn_chat_release_to_cancel));
                        }
                        isVoiceRecordingCancel = false;
                    }
                    isConsumedTouch = true;
                    break;
                }
                // 手指取消
                default:
                    // Other actions, such as cancel, discard the recording and leave the event
                    // unconsumed.
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (voiceRecorder != null) {
                        voiceRecorder.discardRecording();
                    }
                    break;
            }

            // True for handled down, up and move events; false for the storage-card case and
            // unhandled actions.
            return isConsumedTouch;
        }

    }

    /**
     * Created with the activity on its main thread, before init runs, so initVoiceView can pass it
     * to the recorder.
     */
    @SuppressLint("HandlerLeak")
    private Handler micAnimaImageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Shows frame msg.what; values outside 0 to 13 would fall outside micAnimaImages.
            micImage.setImageDrawable(micAnimaImages[msg.what]);
        }
    };

}
