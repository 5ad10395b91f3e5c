/*
 * Drives the contest detail screen through a host that starts activities and hands back the next
 * one started, then checks what the screen shows and where each tap leads. showDetail opens a
 * contest by id and waits for the register button to get its text. started takes the next intent
 * started from the application and checks which screen it targets. tapRow clicks a list row built
 * by the list's own adapter. The first test needs a signed-in parent with a registered child so
 * the contestant list has a row; the second checks the button for closed contests, then for a
 * guest and for a signed-in parent.
 */
package com.dravevex.guardian.activities.city.contest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.activities.system.WebViewActivity_;
import com.dravevex.guardian.constant.ApiConstant;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** View a contest, its news, rules, sites, agent and my contestants; the register button by state. */
@RunWith(GuardianTestRunner.class)
public class ContestDetailActivityTest {

    /**
     * One host per test instance, so host.next returns screens in the order this test's taps
     * started them.
     */
    private final AppHost host = new AppHost();

    private Activity showDetail(String contestId) {
        Activity detail = host.start(new Intent(AppHost.app(), ContestDetailActivity_.class).putExtra("contestId", contestId));
        // An empty button label means the contest has not loaded yet, so waiting on its length
        // keeps the assertions off the layout's initial state.
        TestUtil.waitFor(() -> ((Button) detail.findViewById(R.id.btn_participant)).getText().length() > 0);
        // Lets further pending work run before the caller reads the screen.
        host.run(200);
        return detail;
    }

    private static Intent started(Class<?> screen) {
        // Each call consumes one started intent, so calls must follow the taps in order; if
        // nothing was started the intent is null and the test fails at getComponent.
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void tapRow(Activity screen, int list, int position) {
        AdapterView<?> rows = screen.findViewById(list);
        // The row view comes from the adapter so the screen's item listener gets a real row, its
        // position and id 0.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
    }

    @Test
    public void aParentViewsAContestWithItsNewsRulesSitesAgentAndContestants() throws Exception {
        TestUtil.signIn("13913000001");
        // Registering first gives this parent a contestant, which is why the child's name and an
        // empty number placeholder appear among the detail texts.
        ContestSteps.register("contest-1", "张小琴", "level-2");
        Activity detail = showDetail("contest-1");
        List<String> texts = AppHost.texts(detail);
        // Passing texts.toString() as the message prints every shown text when the title is
        // missing.
        assertTrue(texts.toString(), texts.contains("无锡市少儿钢琴大赛"));
        assertTrue(texts.contains("幼儿组 少儿A组 "));
        assertTrue(texts.contains("启明星艺术"));
        assertTrue(texts.contains("张小琴"));
        assertTrue(texts.contains("编号：--"));
        assertTrue(texts.contains("钢琴大赛报名开始"));
        assertTrue(texts.contains("评委名单公布"));
        assertTrue(detail.findViewById(R.id.btn_participant).isEnabled());
        assertEquals("我要报名", ((Button) detail.findViewById(R.id.btn_participant)).getText().toString());

        tapRow(detail, R.id.clv_contest_announcements, 0);
        // The announcement screen is collected with host.next rather than started, so its texts
        // can be waited on.
        Activity announcement = host.next();
        TestUtil.waitFor(() -> AppHost.texts(announcement).contains("本届大赛设幼儿组与少儿A组，报名费分别为100元和150元。"));
        assertTrue(AppHost.texts(announcement).contains("钢琴大赛报名开始"));

        tapRow(detail, R.id.clv_contest_news, 0);
        // A news row opens the shared web view on a URL built from BASE_URL, not on inline
        // content.
        assertEquals(ApiConstant.BASE_URL + "/pages/news-2.html", started(WebViewActivity_.class).getStringExtra("url"));
        detail.findViewById(R.id.rl_contest_constitution_container).performClick();
        // The rules go to the web view as inline data under the data key, not as a URL.
        assertTrue(started(WebViewActivity_.class).getStringExtra("data").contains("参赛曲目自选一首"));
        detail.findViewById(R.id.ll_agent_container).performClick();
        assertEquals("school-1", started(SchoolDetailActivity_.class).getStringExtra("schoolId"));
        detail.findViewById(R.id.rl_receive_card_container).performClick();
        // The sites screen is collected through the host so its list can be read.
        Activity sites = host.next();
        assertTrue(sites instanceof ContestSitesActivity_);
        assertTrue(AppHost.texts(sites).contains("无锡大剧院"));
    }

    @Test
    public void theRegisterButtonFollowsTheRegistrationState() {
        // Each pair is a contest id and the label its button must show; both states also leave the
        // button disabled.
        String[][] states = {{"contest-2", "尚未开始报名"}, {"contest-3", "报名已结束"}};
        for (String[] state : states) {
            Button button = showDetail(state[0]).findViewById(R.id.btn_participant);
            assertEquals(state[1], button.getText().toString());
            assertFalse(button.isEnabled());
        }
        // an open one asks a guest to sign in, and takes a signed-in parent to the registration
        Activity detail = showDetail("contest-1");
        // No one is signed in yet in this test, so the contestant list stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.clv_contestant_list).getVisibility());
        detail.findViewById(R.id.btn_participant).performClick();
        started(LoginActivity_.class);
        TestUtil.signIn("13913000002");
        // A fresh detail screen is opened after signing in, so the tap runs with the signed-in
        // parent.
        showDetail("contest-1").findViewById(R.id.btn_participant).performClick();
        Intent register = started(ContestRegisterActivity_.class);
        assertEquals("contest-1", register.getStringExtra("contestId"));
        // The default of false makes a missing extra fail, so contest-1 must pass this flag as
        // true.
        assertTrue(register.getBooleanExtra("isNationalIdRequired", false));
    }
}
