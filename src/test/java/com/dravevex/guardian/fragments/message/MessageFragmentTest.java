package com.dravevex.guardian.fragments.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.conversation.ChatActivity_;
import com.dravevex.guardian.activities.conversation.ConversationActivity;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.bean.MessageBean;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.fragments.ConversationListFragment_;
import com.dravevex.guardian.tools.UserInfoUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 家校, signed in and as a guest: the conversations with teachers and their unread counts. */
@RunWith(GuardianTestRunner.class)
public class MessageFragmentTest {

    private final AppHost host = new AppHost();

    @After
    public void closeScreens() {
        host.closeAll();
    }

    private Activity openMessageTab(Activity main) {
        // Robolectric's TabHost keeps the tab buttons out of the TabWidget: select the tab as its click would
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        host.run(1500);
        return main;
    }

    /** A teacher's reply as the chat server delivers it. */
    static void teacherSays(String teacherId, String text) {
        TextMessage message = TextMessage.obtain(text);
        message.setExtra("teacher");
        RongIM.getInstance().getRongIMClient().receiveMessage(Conversation.ConversationType.PRIVATE, teacherId,
                teacherId, message);
    }

    /** The unread badges shown: the one over 消息 and the one on the 家校 tab button. */
    private static List<String> badges(Activity main) {
        List<String> badges = new ArrayList<>();
        collect(main.getWindow().getDecorView(), badges);
        return badges;
    }

    private static void collect(View view, List<String> badges) {
        if (view.getId() == R.id.tv_unread_conversation_msg_count && view.getVisibility() == View.VISIBLE) {
            badges.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), badges);
        }
    }

    @Test
    public void aGuestIsAskedToLogIn() {
        Activity main = openMessageTab(host.start(MainActivity_.class));
        assertTrue(AppHost.texts(main).contains("您还没有登录，登录后可以查看家校信息"));
        main.findViewById(R.id.btn_tab2).performClick();
        assertTrue(AppHost.texts(main).contains("您还没有登录，登录后可以查看家校信息"));

        main.findViewById(R.id.btn_not_login_to_login).performClick();
        Intent login = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("tabIndex", 0));
    }

    @Test
    public void aTeachersRepliesAreCountedUnreadUntilReadInTheirChatAndItCanBeDeleted() {
        String userId = TestUtil.signIn("13918000011");
        TestUtil.store().insertJson("rtcGroups", "{\"name\":\"钢琴班\",\"tenantId\":\"school-1\",\"members\":[\"teacher-1\",\""
                + userId + "\"]}");
        Activity main = openMessageTab(host.start(MainActivity_.class));
        assertTrue(AppHost.texts(main).contains("暂无会话"));

        teacherSays("teacher-1", "明天记得带琴谱");
        teacherSays("teacher-1", "[微笑]");
        host.run(300);
        // the teacher's name comes from the chat groups the app stored (/rtc/groups)
        assertTrue(AppHost.texts(main).contains("王老师（2条未读）"));
        assertEquals(Arrays.asList("2", "2"), badges(main));

        ListView list = find(main.findViewById(R.id.fl_fragment_container), ListView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(AppHost.app()).getNextStartedActivity();
        chat.setComponent(chat.resolveActivity(AppHost.app().getPackageManager()));
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        Activity page = host.start(chat);
        host.run(300);
        assertTrue(AppHost.texts(page).containsAll(Arrays.asList("王老师：明天记得带琴谱", "王老师：[微笑]")));
        find(page.findViewById(R.id.fl_conversation), EditText.class).setText("好的");
        find(page.findViewById(R.id.fl_conversation), Button.class).performClick();
        host.run(300);
        assertTrue(AppHost.texts(page).contains("我：好的"));
        assertEquals("好的", ((TextMessage) RongIM.getInstance().getRongIMClient()
                .getLatestMessages(Conversation.ConversationType.PRIVATE, "teacher-1", 1).get(0).getContent()).getContent());
        page.findViewById(R.id.ll_common_ab_back_btn).performClick();
        host.run(300);
        assertTrue(AppHost.texts(main).contains("王老师"));
        assertEquals(0, badges(main).size());

        // another teacher's unread reply goes with its deleted conversation
        teacherSays("teacher-2", "周日停课");
        host.run(300);
        assertEquals(Arrays.asList("1", "1"), badges(main));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.run(300);
        assertEquals(1, list.getCount());
        assertEquals(0, badges(main).size());

        // back on the tab after another one, the conversations show again
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        host.run(300);
        assertTrue(AppHost.texts(openMessageTab(main)).contains("王老师"));
    }

    @Test
    public void aRejectedChatTokenIsReplacedAndUsedOnTheNextConnect() {
        TestUtil.signIn("13918000012");
        UserInfoBean user = UserInfoUtils.getUserInfo();
        user.setRtcToken("expired");
        UserInfoUtils.saveUserInfo(user);
        Activity main = host.start(MainActivity_.class);
        host.run(1000);
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
                RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus());

        // the tab connects again, with the token the app fetched (/rtc/token)
        openMessageTab(main);
        teacherSays("teacher-2", "Hello");
        host.run(300);
        assertTrue(AppHost.texts(main).contains("Hello"));
    }

    @Test
    public void theAppsOwnConversationListNamesGroupsAndTeachersAndOpensTheChat() {
        String userId = TestUtil.signIn("13918000013");
        String groupId = TestUtil.store().insertJson("rtcGroups", "{\"name\":\"钢琴班\",\"tenantId\":\"school-1\","
                + "\"members\":[\"teacher-1\",\"" + userId + "\"]}");
        FragmentActivity main = host.start(MainActivity_.class);
        host.run(1000);
        // the list the message tab hosted before it hosted the chat SDK's
        main.getSupportFragmentManager().beginTransaction().add(R.id.tabContent, new ConversationListFragment_()).commitNow();
        teacherSays("teacher-1", "作业已布置");
        TextMessage notice = TextMessage.obtain("周六停课");
        notice.setExtra("teacher");
        RongIM.getInstance().getRongIMClient().receiveMessage(Conversation.ConversationType.GROUP, groupId, "teacher-1", notice);
        TextMessage parents = TextMessage.obtain("有人一起拼车吗");
        parents.setExtra("parents");
        RongIM.getInstance().getRongIMClient().receiveMessage(Conversation.ConversationType.PRIVATE, "users-x", "users-x", parents);
        host.run(300);
        ListView list = (ListView) main.findViewById(R.id.lv_conversation_list);
        assertEquals(2, list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            for (int id : new int[]{R.id.tv_name, R.id.tv_content, R.id.tv_unread}) {
                rows.add(((TextView) list.getChildAt(row).findViewById(id)).getText().toString());
            }
        }
        // the group's name and the teacher's come from the chat groups the app stored (/rtc/groups)
        assertEquals(Arrays.asList("钢琴班", "周六停课", "1", "王老师", "作业已布置", "1"), rows);

        list.getChildAt(1).findViewById(R.id.rl_parent).performClick();
        Intent chat = shadowOf(AppHost.app()).getNextStartedActivity();
        MessageBean bean = chat.getParcelableExtra("message");
        assertEquals(Arrays.asList(ChatActivity_.class.getName(), "teacher-1", "王老师"),
                Arrays.asList(chat.getComponent().getClassName(), bean.getTargetId(), bean.getChatName()));

        list.getChildAt(1).findViewById(R.id.rl_parent).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content).performClick();
        assertEquals(1, RongIM.getInstance().getRongIMClient().getConversationList(
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP).size());
        // this list never lets go of the chat SDK's listeners: take them back before the main screen's
        // onDestroy disconnects
        RongIMClientWrapper.setConnectionStatusListener(null);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }
}
