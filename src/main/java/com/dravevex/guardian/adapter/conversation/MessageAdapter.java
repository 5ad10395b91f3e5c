/*
 * Shows a RongIM message list as chat rows in a ListView. Each row's layout comes from its content
 * type (text, image or voice) and its direction (sent or received), and a ViewHolder caches the
 * row's child views. Binding a row also has side effects: unread received text and image rows are
 * marked read through the RongIM client, and sent rows whose status is null or FAILED are sent.
 * Sent text and voice rows go out directly, while sent images wait on two parallel stacks and are
 * sent one after another by sendImageMessageQueue, with each callback starting the next send. Send
 * outcomes are written back into the shared list by setSentStatus, which matches rows by sent
 * time. The context must be an Activity, and the image-sending and voice-playing paths also cast
 * it to ChatActivity_.
 */
package com.dravevex.guardian.adapter.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.conversation.ChatActivity_;
import com.dravevex.guardian.activities.conversation.ChatImagePagerActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.database.GroupUserInfos;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.SmileUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * List adapter whose rows are chosen by getItemViewType and inflated by createViewByMessage, then
 * filled by getView and the handle*Message methods it calls.
 */
public class MessageAdapter extends BaseAdapter {

    private final static String TAG = MessageAdapter.class.getSimpleName();

    // 文本
    private final int MESSAGE_TYPE_RECV_TXT = 0;// 收文本
    private final int MESSAGE_TYPE_SENT_TXT = 1;// 发文本
    // 图片
    private final int MESSAGE_TYPE_SENT_IMAGE = 2;
    /**
     * The view-type codes run from 0 to 13, matching the 14 that getViewTypeCount reports, and
     * getItemViewType maps text, image and voice rows onto them.
     */
    private final int MESSAGE_TYPE_SENT_LOCATION = 3;
    private final int MESSAGE_TYPE_RECV_LOCATION = 4;
    private final int MESSAGE_TYPE_RECV_IMAGE = 5;

    // 语音
    private final int MESSAGE_TYPE_SENT_VOICE = 6;
    private final int MESSAGE_TYPE_RECV_VOICE = 7;
    private final int MESSAGE_TYPE_SENT_VIDEO = 8;
    private final int MESSAGE_TYPE_RECV_VIDEO = 9;

    private final int MESSAGE_TYPE_SENT_FILE = 10;
    private final int MESSAGE_TYPE_RECV_FILE = 11;

    private final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
    private final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;

    private LayoutInflater mInflater;

    private String mUserName;
    private Context mContext;
    private Activity mActivity;
    private String mUserAvatar;
    /**
     * Held by reference rather than copied, so the caller and the adapter see the same list, and
     * setSentStatus writes send results straight into it.
     */
    private List<Message> messages;

    /**
     * Set to true by sendImage just before it starts a sendImageMessageQueue chain, and cleared by
     * sendImageMessageQueue when it finds the stack empty, so only one chain of image sends runs
     * at a time.
     */
    private boolean isImageMessageSending = false;
    /**
     * Pending image sends, each pairing a message with the holder it was bound to. Popping gives
     * the most recently queued image first.
     */
    private Stack<ImageMessageModel> mImageMsgModelStack;
    /**
     * Runs in step with mImageMsgModelStack: both are pushed in sendImage and both are popped in
     * sendImageMessageQueue. sendImage calls indexOf on this stack to tell whether a message is
     * already waiting.
     */
    private Stack<Message> mImageMsgStack;

    /**
     * The context is cast to Activity here, so passing a non-Activity context fails at
     * construction.
     */
    public MessageAdapter(Context ctx, List<Message> msgs, String userName, String userAvatar) {
        mUserName = userName;
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        mActivity = (Activity) ctx;
        mUserAvatar = userAvatar;
        messages = msgs;
        mImageMsgModelStack = new Stack<ImageMessageModel>();
        mImageMsgStack = new Stack<Message>();
    }

    /**
     * A null message skips the append but still calls notifyDataSetChanged, so refresh(null) just
     * redraws the list.
     */
    public void refresh(Message message) {
        if (message != null) {
            messages.add(message);
        }
        notifyDataSetChanged();
    }

    /**
     * @param message
     * @param isAdd 为true时(用户滚动加载聊天记录),只需要在adapter的list头部插入list即可,
     *              否则替换掉所有信息
     */
    public void refresh(List<Message> message, boolean isAdd) {
        // A null list leaves everything unchanged and does not notify the list.
        if (message != null) {
            if (isAdd) {
                // Older history goes at index 0, so every current row moves down by the number of
                // inserted messages. For example, inserting 20 messages moves the old row 0 to
                // position 20.
                messages.addAll(0, message);
            } else {
                // From here on the adapter uses the caller's list object, so later appends and
                // setSentStatus updates change that list.
                messages = message;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends at the end, unlike refresh(list, true), which inserts at the head; a null list is
     * ignored.
     */
    public void refresh(List<Message> message) {
        if (message != null) {
            messages.addAll(message);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when history is inserted above it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Direction picks one code from each pair. For example, a received image returns 5 and a
        // sent image returns 2. Content other than the three handled types returns -1.
        Message message = messages.get(position);
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {
            return (Message.MessageDirection.RECEIVE == message
                    .getMessageDirection()) ? MESSAGE_TYPE_RECV_TXT
                    : MESSAGE_TYPE_SENT_TXT;
        } else if (messageContent instanceof ImageMessage) {
            return (Message.MessageDirection.RECEIVE == message
                    .getMessageDirection()) ? MESSAGE_TYPE_RECV_IMAGE
                    : MESSAGE_TYPE_SENT_IMAGE;
        } else if (messageContent instanceof VoiceMessage) {
            return (Message.MessageDirection.RECEIVE == message
                    .getMessageDirection()) ? MESSAGE_TYPE_RECV_VOICE
                    : MESSAGE_TYPE_SENT_VOICE;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 14;
    }

    @SuppressLint("InflateParams")
    private View createViewByMessage(Message message, int position) {
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {
            return (Message.MessageDirection.RECEIVE == message
                    .getMessageDirection()) ? mInflater.inflate(
                    R.layout.activity_chat_item_received_message, null)
                    : mInflater.inflate(R.layout.activity_chat_item_sent_message, null);
        } else if (messageContent instanceof ImageMessage) {
            return (Message.MessageDirection.RECEIVE == message
                    .getMessageDirection()) ? mInflater.inflate(
                    R.layout.activity_chat_item_received_picture, null)
                    : mInflater.inflate(R.layout.activity_chat_item_sent_picture, null);
        } else if (messageContent instanceof VoiceMessage) {
            return (Message.MessageDirection.RECEIVE == message
                    .getMessageDirection()) ? mInflater.inflate(
                    R.layout.activity_chat_item_received_voice, null)
                    : mInflater.inflate(R.layout.activity_chat_item_sent_voice, null);
        } else {
            // Content other than text, image or voice falls back to the text layouts, and getView
            // binds only the avatar and user name holder fields for it.
            return (Message.MessageDirection.RECEIVE == message
                    .getMessageDirection()) ? mInflater.inflate(
                    R.layout.activity_chat_item_received_message, null)
                    : mInflater.inflate(R.layout.activity_chat_item_sent_message, null);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView keeps the holder fields set for the content type it was created
        // with, so reuse depends on getItemViewType giving the same code only to rows that share
        // content type and direction.
        final Message message = getItem(position);
        final Conversation.ConversationType conversationType = message.getConversationType();

        MessageContent messageContent = message.getContent();
        final Message.MessageDirection messageDirection = message.getMessageDirection();

        final ViewHolder holder;
        if (convertView == null) {
            // Only the fields this content type's layout needs are looked up. The other holder
            // fields stay null, so the handlers must touch only their own type's fields.
            holder = new ViewHolder();
            convertView = createViewByMessage(message, position);

            if (messageContent instanceof ImageMessage) {
                holder.iv = (ImageView) convertView.findViewById(R.id.imv_picture);
                holder.imvAvatar = (ImageView) convertView.findViewById(R.id.imv_avatar);
                holder.tv = (TextView) convertView.findViewById(R.id.percentage);
                holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
                holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            } else if (messageContent instanceof TextMessage) {
                holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                holder.imvAvatar = (ImageView) convertView.findViewById(R.id.imv_avatar);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_chat_content);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);

                // A final copy that the anonymous listeners can capture. The text is read from it
                // when the item is clicked, not when the listener is built.
                final ViewHolder viewHolder = holder;

                // A long press opens a dialog listing a single "copy" entry. Choosing it shows a
                // toast, puts the row's current text on the clipboard and closes the dialog.
                holder.tv.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.ThemeHoloLightDialogAlert);
                        View copyView = LayoutInflater.from(mContext).inflate(R.layout.layout_chat_message_function_popup, null);
                        builder.setView(copyView);
                        ListView lvFunctions = (ListView) copyView.findViewById(R.id.lv_functions);
                        String[] data = {mContext.getString(R.string.chat_copy)};
                        FunctionListAdapter functionListAdapter = new FunctionListAdapter(mContext, data);
                        lvFunctions.setAdapter(functionListAdapter);
                        final AlertDialog aDialog = builder.create();
                        aDialog.show();
                        // Tapping outside the dialog closes it without copying anything.
                        aDialog.setCanceledOnTouchOutside(true);
                        lvFunctions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                Toast.makeText(mContext, mContext.getString(R.string.textCopy), Toast.LENGTH_SHORT)
                                        .show();
                                ClipboardManager cmb = (ClipboardManager) mContext
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(viewHolder.tv.getText());
                                aDialog.dismiss();
                            }
                        });
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });
            } else if (messageContent instanceof VoiceMessage) {
                holder.llVoice = (LinearLayout) convertView.findViewById(R.id.ll_voice);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.imvAvatar = (ImageView) convertView.findViewById(R.id.imv_avatar);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_length);
                holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
                holder.iv_read_status = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
            } else {
                holder.imvAvatar = (ImageView) convertView.findViewById(R.id.imv_avatar);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            }

            // The holder is stored as the view's tag so that a recycled view can get it back in
            // the else branch below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The ack and delivered views are looked up again on every bind, and only for sent rows
        // outside group conversations.
        if (messageDirection == Message.MessageDirection.SEND && !Conversation.ConversationType.GROUP.equals(conversationType)) {
            holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
            holder.tv_delivered = (TextView) convertView.findViewById(R.id.tv_delivered);
        }

        if (messageContent instanceof TextMessage) {
            handleTextMessage(message, holder, position);

        } else if (messageContent instanceof ImageMessage) {
            handleImageMessage(message, holder, position, convertView);

        } else if (messageContent instanceof VoiceMessage) {
            handleVoiceMessage(message, holder, position, convertView);
        }
        // For received rows, the sender's avatar and name come from the local GroupUserInfos
        // lookup by sender id. Private chats hide the name and other conversation types show it.
        // When the lookup returns null, neither the avatar nor the name view is changed.
        if (messageDirection == Message.MessageDirection.RECEIVE) {
            String userUrlTail = null;
            String senderUserId = message.getSenderUserId();
            if (Conversation.ConversationType.PRIVATE.getValue() == conversationType.getValue()) {
                GroupUserInfos data = DBContext.getInstance().searcheGroupUserInfosById(senderUserId);
                if (data != null) {
                    userUrlTail = data.getAvatar();
                    holder.tvUserName.setVisibility(View.GONE);
                }
            } else {
                GroupUserInfos data = DBContext.getInstance().searcheGroupUserInfosById(senderUserId);
                if (data != null) {
                    userUrlTail = data.getAvatar();
                    holder.tvUserName.setVisibility(View.VISIBLE);
                    holder.tvUserName.setText(data.getUserName());
                }
            }
            if (userUrlTail != null) {
                // The stored avatar value is a path appended to ApiConstant.BASE_URL, and
                // default_adult_avatar is passed as the placeholder image.
                ImageUtils.showNetworkImageByCustomerCache(holder.imvAvatar, R.mipmap.default_adult_avatar, ApiConstant.BASE_URL + userUrlTail, ImageView.ScaleType.FIT_XY);
            }
        } else {
            // TODO 消息状态控制
            View status = convertView.findViewById(R.id.msg_status);
            // Sent-row layouts are expected to contain msg_status; it gets a click listener whose
            // body is empty.
            status.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // Sent rows show the current user's avatar, built from BASE_URL plus the avatar path
            // given to the constructor.
            if (mUserAvatar != null) {
                ImageUtils.showNetworkImageByCustomerCache(holder.imvAvatar, R.mipmap.default_adult_avatar, ApiConstant.BASE_URL + mUserAvatar, ImageView.ScaleType.FIT_XY);
            }
        }

        // The first row always shows its time. A later row shows its time only when
        // DateUtils.isCloseEnough returns false for its sent time and the previous row's. So a run
        // of messages that are close in time shows one header, above its first message.
        TextView timestamp = (TextView) convertView.findViewById(R.id.tv_send_timestamp);
        if (position == 0) {
            timestamp.setText(DateUtils.getTimestampString(new Date(message.getSentTime())));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            if (DateUtils.isCloseEnough(message.getSentTime(),
                    messages.get(position - 1).getSentTime())) {
                timestamp.setVisibility(View.GONE);
            } else {
                timestamp.setText(DateUtils.getTimestampString(new Date(message
                        .getSentTime())));
                timestamp.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * 文本消息
     *
     * @param message
     * @param holder
     * @param position
     */
    private void handleTextMessage(final Message message, final ViewHolder holder,
                                   final int position) {

        // Any exception while binding, such as a missing view or a null received status, is logged
        // at debug level and the row is left partly bound.
        try {
            TextMessage txtBody = (TextMessage) message.getContent();

            // SmileUtils turns the raw text into a Spannable, which is set with
            // BufferType.SPANNABLE so that its spans are kept.
            Spannable span = SmileUtils.getInstance().getSmiledText(mContext, txtBody.getContent());
            // 设置内容
            holder.tv.setText(span, TextView.BufferType.SPANNABLE);

            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                Message.ReceivedStatus receivedStatus = message.getReceivedStatus();

                // The isRead check makes the read and listened update happen only the first time
                // an unread message is bound; setMessageReceivedStatus stores it under the message
                // id.
                if (!receivedStatus.isRead()) {
                    receivedStatus.setRead();
                    receivedStatus.setListened();
                    RongIM.getInstance().getRongIMClient().setMessageReceivedStatus(message.getMessageId(), receivedStatus);
                }
            } else {
                // 发送消息
                Message.SentStatus sendStatus = message.getSentStatus();
                // Sending is started from binding. A sent row whose status is null or FAILED is
                // marked SENDING and passed to sendMessage, so a rebind before the callback does
                // not send it again. onSuccess records SENT and onError FAILED in the list through
                // setSentStatus; a FAILED row is sent again when it is next bound.
                if (sendStatus == null || sendStatus == Message.SentStatus.FAILED) {
                    message.setSentStatus(Message.SentStatus.SENDING);
                    RongIM.getInstance().getRongIMClient().sendMessage(message, null, null, new RongIMClient.SendMessageCallback() {

                        @Override
                        public void onSuccess(Integer integer) {
                            // The callback changes the views of the holder captured when this row
                            // was bound.
                            holder.pb.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.GONE);
                            setSentStatus(message, Message.SentStatus.SENT);
                        }

                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                            holder.pb.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.VISIBLE);
                            setSentStatus(message, Message.SentStatus.FAILED);
                        }
                    });
                } else {
                    // FAILED and null rows were handled above, so this switch covers SENT and any
                    // other status. SENDING falls to the default case and hides both the spinner
                    // and the failure marker.
                    switch (sendStatus) {
                        case SENT:
                            holder.pb.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.GONE);
                            break;
                        case FAILED:
                            holder.pb.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.VISIBLE);
                            break;
                        default:
                            holder.pb.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.GONE);
                            break;
                    }
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "handleTextMessage error:" + e);
        }
    }

    /**
     * Loads the full image from the content resolver and scales it so that its longer side equals
     * maxSize, keeping the aspect ratio. On any exception it logs the error and returns null, and
     * the caller then sets that null bitmap.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        try {
            Bitmap bmpSource = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);

            float resizeWight, resizeHeight;

            // Half the screen width minus 70 dp. For example, if App.sWidthPix were 1080 and
            // dip2px(70) were 210, maxSize would be 540 - 210 = 330 px.
            int maxSize = App.sWidthPix / 2 - CommonUtils.dip2px(mContext, 70f);

            float sourceWight = bmpSource.getWidth();
            float sourceHeight = bmpSource.getHeight();
            // scale is the height-to-width ratio. With maxSize 330, a 1000x500 landscape image has
            // scale 0.5 and becomes 330x165, and a 500x1000 portrait image has scale 2 and becomes
            // 165x330.
            float scale = sourceHeight / sourceWight;

            if (sourceWight > sourceHeight) {
                resizeWight = maxSize;
                resizeHeight = resizeWight * scale;
            } else if (sourceWight < sourceHeight) {
                resizeHeight = maxSize;
                resizeWight = resizeHeight / scale;
            } else {
                resizeWight = resizeHeight = maxSize;
            }

            // The results are cast to int, which drops fractions. The last argument, false, turns
            // off bilinear filtering.
            return Bitmap.createScaledBitmap(bmpSource, (int) resizeWight, (int) resizeHeight, false);
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromUri Exception:" + e);
        }
        return null;
    }

    /**
     * Queues a sent image for sending and shows 0% progress. If the activity reports its image
     * queue empty, nothing new is queued: only a message already on mImageMsgStack gets its
     * progress display reset. Otherwise the message and holder are pushed, sendImageEnd is called
     * on the activity, and a new send chain starts only if the queue now reports empty and none is
     * running. Exceptions, including a context that is not a ChatActivity_, are printed and then
     * ignored.
     */
    private void sendImage(Message imageMessage, ViewHolder holder) {
        try {
            if (((ChatActivity_) mContext).isImageQueueEmpty()) {
                if (mImageMsgStack.indexOf(imageMessage) != -1) {
                    holder.staus_iv.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.tv.setText("0%");
                }
            } else {
                ImageMessageModel imageMessageModel = new ImageMessageModel();
                imageMessageModel.setHolder(holder);
                imageMessageModel.setImageMessage(imageMessage);
                mImageMsgModelStack.push(imageMessageModel);
                mImageMsgStack.push(imageMessage);

                holder.staus_iv.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
                holder.tv.setVisibility(View.VISIBLE);
                holder.tv.setText("0%");
                ((ChatActivity_) mContext).sendImageEnd();

                Log.d(TAG, "#ImageMessageDebug# ((ChatActivity_) mContext).isImageQueueEmpty() = " + ((ChatActivity_) mContext).isImageQueueEmpty());
                Log.d(TAG, "#ImageMessageDebug# isImageMessageSending = " + isImageMessageSending);

                // Checking isImageMessageSending keeps a second chain from starting while the
                // first is still popping the stacks.
                if (((ChatActivity_) mContext).isImageQueueEmpty() && !isImageMessageSending) {
                    isImageMessageSending = true;
                    sendImageMessageQueue();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops one pending image from both stacks and hands it to sendImageMessage. onSuccess and
     * onError each call this method again, so the queued images are sent strictly one after
     * another. When the stack is empty the chain ends and the sending flag is cleared, which lets
     * sendImage start a new chain.
     */
    private void sendImageMessageQueue() {
        if (mImageMsgModelStack != null
                && !mImageMsgModelStack.isEmpty()) {
            ImageMessageModel imageMessageModel = mImageMsgModelStack.pop();
            mImageMsgStack.pop();
            final Message imageMessage = imageMessageModel.getImageMessage();
            final ViewHolder holder = imageMessageModel.getHolder();
            RongIM.getInstance().getRongIMClient().sendImageMessage(imageMessage, null, "teacher", new RongIMClient.SendImageMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    // Each callback posts its work through runOnUiThread, so the view changes, the
                    // list update and the next pop all run on the main thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.pb.setVisibility(View.GONE);
                            holder.tv.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.VISIBLE);
                            // Marking FAILED in the list means the row is passed to sendImage
                            // again the next time it is bound.
                            setSentStatus(imageMessage, Message.SentStatus.FAILED);
                            sendImageMessageQueue();
                        }
                    });
                }

                @Override
                public void onSuccess(Message message) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.pb.setVisibility(View.GONE);
                            holder.tv.setVisibility(View.GONE);
                            setSentStatus(imageMessage, Message.SentStatus.SENT);
                            sendImageMessageQueue();
                        }
                    });
                }

                @Override
                public void onProgress(Message message, final int progress) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The integer progress is shown as a percentage, so 42 is displayed as
                            // "42%".
                            holder.tv.setText(progress + "%");
                        }
                    });
                }
            });
        } else {
            isImageMessageSending = false;
        }
    }

    /**
     * The preview gets a one-item URL list: the local URI if there is one, otherwise the remote
     * URI. The url_status extra is added only for the local URI. Each bind replaces the image's
     * click listener.
     */
    private void moveToImagePreviewPage(Message message, ViewHolder holder) {
        ImageMessage imageMsg = (ImageMessage) message.getContent();
        final Uri localUri = imageMsg.getLocalUri();
        Uri remoteUri = imageMsg.getRemoteUri();
        final ArrayList<String> photoUrls = new ArrayList<String>();
        if (localUri != null) {
            photoUrls.add(String.valueOf(localUri));
        } else {
            photoUrls.add(String.valueOf(remoteUri));
        }
        holder.iv.setClickable(true);
        holder.iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ChatImagePagerActivity.class);
                intent.putExtra("image_urls", photoUrls);
                if (localUri != null) {
                    intent.putExtra("url_status", "localUri");
                }

                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * 图片消息
     *
     * @param message
     * @param holder
     * @param position
     * @param convertView
     */
    private void handleImageMessage(final Message message, final ViewHolder holder,
                                    final int position, View convertView) {

        holder.pb.setTag(position);

        ImageMessage imageBody = (ImageMessage) message.getContent();
        // The thumbnail is decoded and scaled on the calling thread every time the row is bound.
        // When there is no thumbnail URI, the image view is left as it is.
        if (imageBody.getThumUri() != null) {
            Bitmap bitmap = getBitmapFromUri(imageBody.getThumUri());
            holder.iv.setImageBitmap(bitmap);
        }

        Log.w(TAG, "### handleImageMessage 方向:"
                + message.getMessageDirection());

        Log.w(TAG, "### handleImageMessage ThumUri:"
                + imageBody.getThumUri());

        // 判断消息方向，是接收的消息还是发送的消息
        // 接收方向的消息
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            // 隐藏状态按钮
            holder.pb.setVisibility(View.VISIBLE);
            // The received branch ends with both the progress bar and the percentage text hidden.
            holder.pb.setVisibility(View.GONE);
            holder.tv.setVisibility(View.GONE);
            Message.ReceivedStatus receivedStatus = message.getReceivedStatus();
            // Only the read flag is set here. Unlike text rows, image rows do not also mark the
            // message as listened.
            if (!receivedStatus.isRead()) {
                receivedStatus.setRead();

                RongIM.getInstance().getRongIMClient().setMessageReceivedStatus(message.getMessageId(), receivedStatus);
            }
            // 点击跳转至大图预览
            moveToImagePreviewPage(message, holder);
        } else if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            // 发送的消息
            // 使用sdk的消息发送
            Message.SentStatus sendStatus = message.getSentStatus();
            Log.w(TAG, "### handleImageMessage SentStatus:"
                    + sendStatus);
            // Unlike the text and voice paths, the status is not set to SENDING here; queuing is
            // left to sendImage and its stacks.
            if (sendStatus == null || sendStatus == Message.SentStatus.FAILED) {
                // 发送本地图片（消息体中只有本地URI地址）
                sendImage(message, holder);
            }

            // The null check is needed because a switch on a null enum throws
            // NullPointerException. SENT and SENDING rows hide the indicators and become clickable
            // for preview. FAILED rows show the failure marker and get no new preview listener.
            if (sendStatus != null) {
                switch (sendStatus) {
                    case SENT:
                    case SENDING:
                        holder.staus_iv.setVisibility(View.GONE);
                        holder.pb.setVisibility(View.GONE);
                        holder.tv.setVisibility(View.GONE);
                        moveToImagePreviewPage(message, holder);
                        break;
                    case FAILED:
                        holder.staus_iv.setVisibility(View.VISIBLE);
                        holder.pb.setVisibility(View.GONE);
                        holder.tv.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 语音消息
     *
     * @param message
     * @param holder
     * @param position
     * @param convertView
     */
    private void handleVoiceMessage(final Message message, final ViewHolder holder,
                                    final int position, View convertView) {

        // The duration is shown followed by a double-quote mark, so a 12-second clip reads 12". A
        // new VoicePlayClickListener, given this adapter and the activity, is attached on every
        // bind.
        VoiceMessage voiceBody = (VoiceMessage) message.getContent();

        holder.tv.setText(voiceBody.getDuration() + "\"");
        holder.llVoice.setOnClickListener(new VoicePlayClickListener(message, holder.iv,
                holder.iv_read_status, this, mActivity, mUserName));

        // The playing animation and the bubble width are set before the send or listened state is
        // handled.
        setisVoicePlaying(message, holder);

        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            // 消息发送失败，显示重发按钮
            // 发送消息
            Message.SentStatus sendStatus = message.getSentStatus();
            // Same send flow as text rows: the status is set to SENDING before sendMessage, and
            // the callbacks store SENT or FAILED through setSentStatus.
            if (sendStatus == null || sendStatus == Message.SentStatus.FAILED) {
                message.setSentStatus(Message.SentStatus.SENDING);
                RongIM.getInstance().getRongIMClient().sendMessage(message, null, null, new RongIMClient.SendMessageCallback() {

                    @Override
                    public void onSuccess(Integer integer) {
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.GONE);
                        setSentStatus(message, Message.SentStatus.SENT);
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.VISIBLE);
                        setSentStatus(message, Message.SentStatus.FAILED);
                    }
                });
            } else {
                switch (sendStatus) {
                    case SENT:
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.GONE);
                        break;
                    case FAILED:
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            // For received voice rows, the unread marker stays visible until the message is
            // flagged as listened, which setisVoicePlaying does while the message plays.
            Message.ReceivedStatus receivedStatus = message.getReceivedStatus();
            Log.d("", "-CHAT- isListened:" + receivedStatus.isListened());
            if (receivedStatus.isListened()) {
                // 隐藏语音未听标志
                holder.iv_read_status.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_read_status.setVisibility(View.VISIBLE);
            }
        }
    }

    // 显示正在播放语音的动画
    private void setisVoicePlaying(Message message, ViewHolder holder) { //判断正在播放语音
        // A row animates only when its id matches the activity's playMsgId and the static
        // VoicePlayClickListener.isPlaying is true. While that holds, each bind of a received row
        // marks it listened again and saves that status.
        if (((ChatActivity_) mActivity).playMsgId == message.getMessageId() && VoicePlayClickListener.isPlaying) {
            AnimationDrawable voiceAnimation;
            if (Message.MessageDirection.RECEIVE == message.getMessageDirection()) {
                holder.iv.setImageResource(R.anim.voice_from_icon);
                Message.ReceivedStatus receivedStatus = message.getReceivedStatus();
                receivedStatus.setListened();
                RongIM.getInstance().getRongIMClient().setMessageReceivedStatus(message.getMessageId(), receivedStatus);
            } else {
                holder.iv.setImageResource(R.anim.voice_to_icon);
            }
            // Casts the drawable to AnimationDrawable, which relies on the voice_from_icon and
            // voice_to_icon resources being animation lists.
            voiceAnimation = (AnimationDrawable) holder.iv.getDrawable();
            voiceAnimation.start();
        } else {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                holder.iv.setImageResource(R.mipmap.chatfrom_voice_playing);
            } else {
                holder.iv.setImageResource(R.mipmap.chatto_voice_playing);
            }
        }
        VoiceMessage voiceBody = (VoiceMessage) message.getContent();

        // Clips of 2 or less get the 65 dp base width. Longer ones grow
        // in proportion to their duration. Multiplying before dividing keeps the integer result
        // from truncating to 0. For example, if dip2px(160) were 320 px and the maximum 60, a 30 s
        // clip adds 320*30/60 = 160 px to the 65 dp base.
        if (voiceBody.getDuration() > 2) {
            int llVoiceWidth = CommonUtils.dip2px(App.getCon(), 200 - 40) * voiceBody.getDuration()
                    / AppConstant.CONVERSATION_CHAT_VOICE_RECORDING_MAX_TIME;

            holder.llVoice.getLayoutParams().width = CommonUtils.dip2px(App.getCon(), 65) + llVoiceWidth;
        } else {
            holder.llVoice.getLayoutParams().width = CommonUtils.dip2px(App.getCon(), 65);
        }
    }

    // 设置消息状态
    private void setSentStatus(Message message, Message.SentStatus sendStatus) {
        // Walks the list from newest to oldest and updates the first row whose sent time equals
        // the message's, copying both the status and the message id. If two rows share a sent
        // time, only the later one is updated. If no row matches, nothing changes.
        int len = messages.size();
        for (int i = len - 1; i >= 0; i--) {
            if (message.getSentTime() == messages.get(i).getSentTime()) {
                messages.get(i).setSentStatus(sendStatus);
                messages.get(i).setMessageId(message.getMessageId());
                break;
            }
        }
    }

    /**
     * Caches a row's child views so that rebinding skips findViewById. Which fields are set
     * depends on the content type the row was created with; the rest stay null.
     */
    private class ViewHolder {
        ImageView iv;
        TextView tv;
        ProgressBar pb;
        ImageView staus_iv;
        ImageView playBtn;
        TextView timeLength;
        TextView size;
        LinearLayout llVoice;
        TextView tv_ack;
        TextView tv_delivered;
        TextView tvUserName;
        ImageView iv_read_status;
        LinearLayout ll_container;
        LinearLayout container_status_btn;
        ImageView imvAvatar;
    }

    /**
     * Keeps the holder that was bound when an image was queued, so the send callbacks update that
     * holder's progress and status views.
     */
    private class ImageMessageModel {
        ViewHolder holder;
        Message imageMessage;

        public ViewHolder getHolder() {
            return holder;
        }

        public void setHolder(ViewHolder holder) {
            this.holder = holder;
        }

        public Message getImageMessage() {
            return imageMessage;
        }

        public void setImageMessage(Message imageMessage) {
            this.imageMessage = imageMessage;
        }
    }
}
