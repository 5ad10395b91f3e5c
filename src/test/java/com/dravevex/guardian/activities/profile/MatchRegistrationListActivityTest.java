/*
 * Tests the contest registration list. Registrations are made through the app's own request, once
 * for the basic data and, for submitted ones, a second time with the full contestant data. The
 * first test checks the texts of a submitted and an unsubmitted registration. It then opens the
 * contestant's data screen and the contest detail, and opens the stage web page with its URL and
 * token cookie. The second test checks that a reload broadcast fills a list that was empty.
 */
package com.dravevex.guardian.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.city.contest.ContestDetailActivity_;
import com.dravevex.guardian.activities.city.contest.ContestWebViewActivity_;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqContestRegister;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My contest registrations, a contestant's data and the contest stage pages. */
@RunWith(GuardianTestRunner.class)
public class MatchRegistrationListActivityTest {

    /** Registers a child for contest-1 (and submits the child's data when SUBMIT) as the app's screens do. */
    private static String register(String name, String levelId, boolean submit) throws Exception {
        ReqContestRegister register = new ReqContestRegister();
        register.setParams(new JSONObject().put("name", name).put("contestId", "contest-1").put("birthday", "2015-10-01")
                .put("gender", "male").put("levelId", levelId).put("tel", "13913000041"));
        // The request's "result" field is the new contestant's id, used for the second request and
        // for finding the row.
        String id = TestUtil.send(register).getString("result");
        if (submit) {
            ReqContestRegister data = new ReqContestRegister();
            // The second request reuses the same _id with submit set, adding the photo, school,
            // grade, class and identity document.
            data.setParams(new JSONObject().put("_id", id).put("contestId", "contest-1").put("levelId", levelId).put("submit", true)
                    .put("photo", "/images/photo.png").put("schoolId", "library-school-2").put("ageGrade", "primary_school_2")
                    .put("className", "3班").put("identity", new JSONObject().put("type", "idcard").put("code", "320202201510011234")));
            assertTrue(TestUtil.send(data).getBoolean("success"));
        }
        return id;
    }

    /** The row of the list showing CONTESTANT. */
    private static View row(ListView list, String contestantId) throws Exception {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Positions whose item is null are skipped, and the rest are matched on their _id.
            if (adapter.getItem(i) != null && contestantId.equals(((JSONObject) adapter.getItem(i)).getString("_id"))) {
                return adapter.getView(i, null, list);
            }
        }
        // Fails the test when no row shows the contestant.
        throw new AssertionError("no row of " + contestantId);
    }

    @Test
    public void myRegistrationsOpenTheDataTheContestAndTheStagePages() throws Exception {
        TestUtil.signIn("13913000041");
        String submitted = register("周小舟", "level-1", true);
        register("周小航", "level-2", false);
        // The contestant number is read from the store, since only the submitted registration has
        // one; the other shows "编号：--".
        String number = new JSONObject(TestUtil.store().findJson("contestants", "_id", submitted)).getString("contestantNo");

        AppHost host = new AppHost();
        Activity list = host.start(MatchRegistrationListActivity_.class);
        ListView rows = list.findViewById(R.id.registration_list_view);
        // The list loads asynchronously, so the test waits for the second registration's name
        // before reading texts.
        TestUtil.waitFor(() -> AppHost.texts(list).contains("周小航"));
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.contains("编号：" + number));
        // These checks show that both the fee and the complete-data labels appear somewhere in the
        // list, not which row shows which.
        assertTrue(texts.contains("缴纳报名费"));
        assertTrue(texts.contains("编号：--"));
        assertTrue(texts.contains("完善资料"));
        assertTrue(texts.contains("无锡市少儿钢琴大赛"));

        View row = row(rows, submitted);
        row.findViewById(R.id.img_contestant_avatar).performClick();
        Activity info = host.next();
        // The data screen loads asynchronously; the school name is awaited before the other fields
        // are checked.
        TestUtil.waitFor(() -> AppHost.texts(info).contains("无锡市东林小学"));
        assertTrue(AppHost.texts(info).contains(number));
        assertTrue(AppHost.texts(info).contains("2015-10-01"));
        assertTrue(AppHost.texts(info).contains("周小舟"));

        row.findViewById(R.id.rl_contest_name_container).performClick();
        // The contest detail screen is checked only through its start intent: its class and its
        // contestId extra.
        Intent contest = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ContestDetailActivity_.class.getName(), contest.getComponent().getClassName());
        assertEquals("contest-1", contest.getStringExtra("contestId"));

        row.findViewById(R.id.rl_contest_child_info).performClick();
        Activity stages = host.next();
        assertTrue(stages instanceof ContestWebViewActivity_);
        String url = ApiConstant.BASE_JXB_CONTEST_URL + "/stage?contestId=contest-1&contestantId=" + submitted;
        // The stage page URL carries the contest and the contestant id.
        assertEquals(url, shadowOf((WebView) stages.findViewById(R.id.webView)).getLastLoadedUrl());
        // The cookie for that URL must carry the signed-in user's token.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("token=" + UserInfoUtils.getUserInfo().getToken()));
    }

    /** A registration made while the list shows none appears when the data screen asks for a reload. */
    @Test
    public void aRegistrationMadeAfterAnEmptyListShowsOnReload() throws Exception {
        TestUtil.signIn("13913000042");
        Activity list = new AppHost().start(MatchRegistrationListActivity_.class);
        // The list must first show its no-data view, so the later registration is made while the
        // list is empty.
        TestUtil.waitFor(() -> list.findViewById(R.id.rl_no_data_container).getVisibility() == View.VISIBLE);
        register("周小禾", "level-1", false);
        // The reload is asked for with a local broadcast of the list's own action; nothing else
        // makes the list fetch again.
        LocalBroadcastManager.getInstance(AppHost.app()).sendBroadcast(new Intent(MatchRegistrationListActivity.ACTION_RELOAD));
        TestUtil.waitFor(() -> AppHost.texts(list).contains("周小禾"));
        assertEquals(View.GONE, list.findViewById(R.id.rl_no_data_container).getVisibility());
    }
}
