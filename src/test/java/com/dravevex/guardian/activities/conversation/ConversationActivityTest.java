/*
 * Checks that implicit intents sent by the app reach the chat SDK's conversation page.
 * resolveAndStart takes the next started intent, resolves it through the package manager and
 * starts the screen it names. One test starts from the timetable's chat button after joining a
 * class, and the other from a clicked notification handed to RongIMNotificationReceiver. Both end
 * with the page's back button, which behaves differently depending on how the page was reached.
 */
package com.dravevex.guardian.activities.conversation;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.broadcast.RongIMNotificationReceiver;
import com.dravevex.guardian.fragments.course.StudyWorld;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat SDK's conversation page, opened through the manifest's intent filter. */
@RunWith(GuardianTestRunner.class)
public class ConversationActivityTest {

    private final AppHost host = new AppHost();

    /** Starts the screen the app's implicit intent resolves to, as the system would. */
    private Activity resolveAndStart() {
        // The intent carries no component, so resolving it shows that a manifest filter matches,
        // and the assertion pins which screen it resolves to.
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        intent.setComponent(intent.resolveActivity(AppHost.app().getPackageManager()));
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = host.start(intent);
        host.run(300);
        return page;
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.txt_common_ab_title)).getText().toString();
    }

    @Test
    public void theTimetablesChatButtonOpensThePrivateChatWithTheTeacher() {
        StudyWorld world = StudyWorld.guardian("13918000041", "小南");
        world.join(StudyWorld.dailyClass("少儿钢琴", 3));
        Activity main = host.start(MainActivity_.class);
        host.run(300);
        // Drains the intents queued while the main screen started, so the next one read is the
        // chat's.
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
            continue;
        }
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        host.run(300);
        main.findViewById(R.id.btn_schedule).performClick();
        // The schedule loads asynchronously, and the chat container exists once it has loaded.
        TestUtil.waitFor(() -> main.findViewById(R.id.ll_chat_container) != null);
        // A message delivered before opening gives the page a latest message to show.
        RongIM.getInstance().getRongIMClient().receiveMessage(Conversation.ConversationType.PRIVATE, "teacher-1",
                "teacher-1", TextMessage.obtain("下节课带节拍器"));
        main.findViewById(R.id.ll_chat_container).performClick();

        Activity page = resolveAndStart();
        // The title comes from the class's teacher, not from a notification.
        assertEquals("张老师", title(page));
        // The latest message is shown as the sender id, a full-width colon and the text.
        assertTrue(AppHost.texts(page).contains("teacher-1：下节课带节拍器"));
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus());
        page.findViewById(R.id.ll_common_ab_back_btn).performClick();
        assertTrue(page.isFinishing());
        // Back from a page opened via the timetable only finishes it, and no other screen starts.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void aTappedNotificationOpensTheChatAndBackLeadsToTheMessageTab() {
        TestUtil.signIn("13918000042");
        // The clicked notification's payload names the target, the title and the text, and its
        // title becomes the page's title.
        new RongIMNotificationReceiver().onReceive(AppHost.app(), new Intent(PushMessageReceiver.ACTION_CLICKED)
                .putExtra("message", new PushNotificationMessage("teacher-1", "王老师", "明天停课")));
        Activity page = resolveAndStart();
        assertEquals("王老师", title(page));

        page.findViewById(R.id.ll_common_ab_back_btn).performClick();
        Activity main = host.next();
        assertTrue(main instanceof MainActivity_);
        // When the page was opened from a notification, back starts the main screen at tab index 2
        // rather than only finishing.
        assertEquals(2, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
