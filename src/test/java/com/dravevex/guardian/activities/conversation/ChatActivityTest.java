/*
 * Exercises the chat screen against the chat SDK's client: deliver injects messages, and stored
 * reads back what the client holds for teacher-1, oldest first. Each test signs in and connects
 * through signInAndConnect, opens the screen with openChat, and drives it with send and speak.
 * These helpers advance the scheduler by fixed amounts so that asynchronous sends finish before
 * the checks. The @After method sets a running-task list with the main screen on top and closes
 * every screen, then requires the client to be disconnected.
 */
package com.dravevex.guardian.activities.conversation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.bean.MessageBean;
import com.dravevex.guardian.tools.rong.RongCloudManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chatting with a teacher, started as the conversation list and a push start it (a MessageBean). */
@RunWith(GuardianTestRunner.class)
public class ChatActivityTest {

    /**
     * Starts screens and runs the scheduler for each test, and closeAll in leave tears down what
     * it started.
     */
    private final AppHost host = new AppHost();

    /** Leaves the chat for the main screen: the chat disconnects when it is no longer the top screen. */
    @After
    public void leave() {
        // A task list whose only entry has the main screen on top, set before closeAll so the chat
        // is not the top screen while it closes.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(AppHost.app(), MainActivity_.class);
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        host.closeAll();
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
                RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus());
    }

    /** A message of TEACHER's side (extra "teacher", as the teachers' app sends) or another one. */
    static Message deliver(String teacherId, String text, String extra) {
        // The extra is what the chat screen filters on: messages marked "teacher" are shown, and
        // the last test shows one marked "parents" being dropped. The message arrives in the
        // private conversation with teacherId, so it counts as unread until the chat opens.
        TextMessage message = TextMessage.obtain(text);
        message.setExtra(extra);
        return RongIM.getInstance().getRongIMClient().receiveMessage(Conversation.ConversationType.PRIVATE, teacherId,
                teacherId, message);
    }

    /** The conversation with teacher-1 as the chat server keeps it, the oldest first. */
    private static List<Message> stored() {
        // The client's latest messages, capped at 100, are reversed so the lists compare in the
        // oldest-first order the assertions are written in.
        List<Message> messages = new ArrayList<>(RongIM.getInstance().getRongIMClient()
                .getLatestMessages(Conversation.ConversationType.PRIVATE, "teacher-1", 100));
        Collections.reverse(messages);
        return messages;
    }

    private static String textOf(MessageContent content) {
        // Renders a message the way the tests compare it: a text's content, a voice's duration
        // followed by a double quote (5 seconds gives 5"), and the image label for anything else.
        return content instanceof TextMessage ? ((TextMessage) content).getContent()
                : content instanceof VoiceMessage ? ((VoiceMessage) content).getDuration() + "\"" : "[图片]";
    }

    /** A chat started without its conversation says so and closes. */
    @Test
    public void aChatStartedWithoutItsConversationCloses() {
        // The intent has no "message" extra, so after create() alone the screen is already
        // finishing and has shown the detail-error toast.
        ChatActivity_ chat = Robolectric.buildActivity(ChatActivity_.class,
                new Intent(AppHost.app(), ChatActivity_.class)).create().get();
        assertTrue(chat.isFinishing());
        assertEquals(chat.getString(R.string.msg_chat_get_detail_error), ShadowToast.getTextOfLatestToast());
    }

    /** Signs in, connects as the main screen does, and lets the chat server deliver the teacher's messages. */
    private void signInAndConnect(String mobile, String... teacherSays) {
        TestUtil.signIn(mobile);
        // Connects with a null callback, as the main screen does, and the 100 ms run lets the
        // connection complete before any message is delivered.
        RongCloudManager.connect(null);
        host.run(100);
        for (String text : teacherSays) {
            deliver("teacher-1", text, "teacher");
        }
    }

    private Activity openChat() {
        // The MessageBean under the "message" extra gives the screen its target, title and
        // conversation type, and the 300 ms run lets it load the history.
        MessageBean bean = new MessageBean();
        bean.setTargetId("teacher-1");
        bean.setChatName("王老师");
        bean.setConversationType(Conversation.ConversationType.PRIVATE);
        Activity chat = host.start(new Intent(AppHost.app(), ChatActivity_.class).putExtra("message", bean));
        host.run(300);
        return chat;
    }

    private void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_send_text)).setText(text);
        // The send button reads the edit text, and the 300 ms run covers the asynchronous send and
        // the list refresh.
        chat.findViewById(R.id.btn_send).performClick();
        host.run(300);
    }

    /**
     * Holds 按住说话 for SECONDS; the device's microphone records sound into the recorder's file
     * unless SILENT.
     */
    private void speak(Activity chat, int seconds, boolean silent) throws Exception {
        // Recording needs mounted external storage, so the shadow reports it mounted before the
        // button is pressed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View button = chat.findViewById(R.id.ll_press_to_speak);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the recorder's file is named after the chat and the second it started
        for (long ago = 0; ago <= 1000; ago += 1000) {
            File file = new File(new File(AppHost.app().getFilesDir(), "voice"),
                    "王老师" + DateFormat.format("yyyyMMddHHmmss", new Date(System.currentTimeMillis() - ago)) + ".amr");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // An empty file is the silent case, which the second test expects to be refused
                // with the no-permission toast, while 320 bytes count as sound.
                out.write(new byte[silent ? 0 : 320]);
            }
        }
        // Advancing the clock by SECONDS before the release sets the recorded length: 5 seconds is
        // stored as 5, and 75 is clamped to 60.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        host.run(300);
    }

    @Test
    public void aTeachersMessageIsReadAndAnsweredWithTextEmojiVoiceAndAPhoto() throws Exception {
        signInAndConnect("13918000031", "请准时到校");
        // The delivered message is unread before the chat opens, and opening the chat marks it
        // read.
        assertEquals(1, RongCloudManager.getUnreadAddressCountTotal());
        Activity chat = openChat();
        assertTrue(AppHost.texts(chat).containsAll(Arrays.asList("王老师", "请准时到校")));
        assertEquals(0, RongCloudManager.getUnreadAddressCountTotal());

        send(chat, "好的，谢谢老师");
        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        host.run(100);
        GridView emoji = (GridView) ((ViewPager) chat.findViewById(R.id.vPager)).getChildAt(0).findViewById(R.id.gridview);
        // Taps the first two emoji of the first page, which go into the edit text and are sent
        // together as one text.
        emoji.performItemClick(null, 0, 0);
        emoji.performItemClick(null, 1, 0);
        chat.findViewById(R.id.btn_send).performClick();
        host.run(300);

        chat.findViewById(R.id.btn_voice_mode).performClick();
        // Voice mode shows the press-to-speak button that speak holds down.
        speak(chat, 5, false);

        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_picture).performClick();
        // The picture button starts a picker for a result, and the test answers it with a JPEG it
        // writes itself.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        File photo = new File(AppHost.app().getCacheDir(), "homework.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400 by 300 bitmap compressed at quality 90 gives a real image file for the screen
            // to send.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "select_result", new ArrayList<>(Arrays.asList(photo.getAbsolutePath()))));
        host.run(500);

        deliver("teacher-1", "收到", "teacher");
        host.run(300);
        List<String> sent = new ArrayList<>();
        for (Message message : stored()) {
            // A "?" is added to any message whose status is not SENT, so an expected list with no
            // "?" asserts that all six were sent.
            sent.add(textOf(message.getContent()) + (message.getSentStatus() == Message.SentStatus.SENT ? "" : "?"));
        }
        assertEquals(Arrays.asList("请准时到校", "好的，谢谢老师", "[微笑][撇嘴]", "5\"", "[图片]", "收到"), sent);
        // The photo is left out here because it appears as an image, not as text.
        assertTrue(AppHost.texts(chat).containsAll(Arrays.asList("好的，谢谢老师", "[微笑][撇嘴]", "5\"", "收到")));
        assertEquals(0, RongCloudManager.getUnreadAddressCountTotal());

        ListView list = (ListView) chat.findViewById(R.id.lv_chat_list);
        // The photo is the fifth stored message, at adapter position 4, and subtracting the first
        // visible position turns that into an index among the visible rows; with rows from
        // position 2 shown, it is child 2.
        list.getChildAt(4 - list.getFirstVisiblePosition()).findViewById(R.id.imv_picture).performClick();
        Intent pager = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ChatImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The image pager receives the sent image's local Uri as the first of its image URLs.
        assertEquals(((ImageMessage) stored().get(4).getContent()).getLocalUri().toString(),
                pager.getStringArrayListExtra("image_urls").get(0));
    }

    @Test
    public void emptyTextIsNotSentAndVoiceIsClampedOrRefusedWithoutSound() throws Exception {
        signInAndConnect("13918000032");
        Activity chat = openChat();
        // Whitespace-only text counts as blank: a dialog explains why, and nothing reaches the
        // client.
        send(chat, "   ");
        assertEquals("不能发送空白消息", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message)).getText().toString());
        assertEquals(0, stored().size());

        chat.findViewById(R.id.btn_voice_mode).performClick();
        speak(chat, 75, false);
        // Holding for 75 seconds is stored as 60.
        assertEquals(60, ((VoiceMessage) stored().get(0).getContent()).getDuration());
        speak(chat, 3, true);
        assertEquals("无录音权限", ShadowToast.getTextOfLatestToast());
        // The refused silent recording adds nothing, so only the clamped voice message remains.
        assertEquals(1, stored().size());
    }

    @Test
    public void olderMessagesLoadAtTheTopAndTheHistoryCanBeCleared() {
        String[] messages = new String[25];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = "第" + (i + 1) + "条";
        }
        signInAndConnect("13918000033", messages);
        Activity chat = openChat();
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_list);
        // With 25 messages in the conversation, the chat first lists only the latest 20.
        assertEquals(20, list.getCount());

        list.setSelection(0);
        host.run(100);
        // At the top of the list, a downward drag of 200 pixels (y 100 to 300) released at 2000 ms
        // loads the older page, and the 500 ms run lets it arrive.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 100, 300, 0));
        host.run(500);
        // All 25 messages are now listed, with the oldest at position 0.
        assertEquals(25, list.getCount());
        assertEquals("第1条", ((Message) list.getItemAtPosition(0)).getContent() instanceof TextMessage
                ? ((TextMessage) ((Message) list.getItemAtPosition(0)).getContent()).getContent() : null);

        chat.findViewById(R.id.ll_setting).performClick();
        // The settings button starts the detail screen for a result; the test starts that intent
        // itself and later hands the detail screen's result code back to the chat.
        ShadowActivity.IntentForResult details = shadowOf(chat).getNextStartedActivityForResult();
        Activity detail = host.start(details.intent);
        ListView options = (ListView) detail.findViewById(R.id.lv_chat_detail_list);
        options.performItemClick(options.getChildAt(0), 0, 0);
        // The first option asks to clear the history, and the dialog's right button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.run(300);
        assertEquals("聊天记录清空成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // Once the detail result reaches the chat, its list is empty, matching the cleared history
        // on the client.
        shadowOf(chat).receiveResult(details.intent, shadowOf(detail).getResultCode(), null);
        assertEquals(0, list.getCount());
        assertEquals(0, stored().size());
    }

    @Test
    public void aMessageThatFailedIsSentAgainOnReconnectAndOthersMessagesAreDropped() {
        signInAndConnect("13918000034");
        Activity chat = openChat();
        // Disconnecting before the send makes it fail, so the message is kept with FAILED status
        // and its row shows the status mark.
        RongIM.getInstance().disconnect(true);
        send(chat, "网络断了吗");
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.msg_status).getVisibility());
        assertEquals(Message.SentStatus.FAILED, stored().get(0).getSentStatus());

        // Reconnecting resends the failed message with no user action, and the 500 ms run lets it
        // complete so the mark hides.
        RongCloudManager.connect(null);
        host.run(500);
        assertEquals(Message.SentStatus.SENT, stored().get(0).getSentStatus());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.msg_status).getVisibility());

        // This message has the same sender but the extra "parents", so the chat neither shows nor
        // keeps it, and the stored count stays at one.
        deliver("teacher-1", "家长群消息", "parents");
        host.run(300);
        assertFalse(AppHost.texts(chat).contains("家长群消息"));
        assertEquals(1, stored().size());
    }
}
