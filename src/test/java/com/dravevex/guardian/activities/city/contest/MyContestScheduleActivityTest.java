/*
 * Drives a contestant from registration and a completed data form through the schedule screen and
 * then the match progress screen. It signs a parent in, registers a contestant for contest-1 at
 * level-2, and sends ReqContestRegister with submit set, so only the entry fee is still open. The
 * schedule must list three rows. Tapping the first row's shortcut button must start
 * PaymentActivity_ with a trade number whose order in the store belongs to this parent and this
 * contestant. The progress screen is opened last with the same id under a different extra key.
 */
package com.dravevex.guardian.activities.city.contest;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.profile.MatchProgressActivity_;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.request.ReqContestRegister;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A contestant's stage schedule with its entry fee, and the progress. */
@RunWith(GuardianTestRunner.class)
public class MyContestScheduleActivityTest {

    @Test
    public void theScheduleLeadsToTheEntryFeeAndTheProgressListsTheStages() throws Exception {
        // The returned user id is compared later against the order's ownerId, so the sign-in must
        // come before anything that creates an order.
        String userId = TestUtil.signIn("13913000061");
        String contestantId = ContestSteps.register("contest-1", "冯小禾", "level-2");
        ReqContestRegister data = new ReqContestRegister();
        // The _id ties these details to the contestant just registered, instead of describing a
        // new one.
        data.setParams(new JSONObject().put("_id", contestantId).put("contestId", "contest-1").put("levelId", "level-2").put("submit", true)
                .put("photo", "/images/photo.png").put("schoolId", "library-school-3").put("ageGrade", "primary_school_5").put("className", "1班")
                .put("identity", new JSONObject().put("type", "idcard").put("code", "320202201407011234")));
        // Failing here keeps a rejected form from showing up later as a screen fault.
        assertTrue(TestUtil.send(data).getBoolean("success"));

        AppHost host = new AppHost();
        // The screen finds the contestant through the contestantId extra alone.
        Activity schedule = host.start(new Intent(AppHost.app(), MyContestScheduleActivity_.class).putExtra("contestantId", contestantId));
        ListView rows = schedule.findViewById(R.id.clv_my_contest_schedule_list);
        // Waits until the load has filled all three rows; host.run then lets the row views settle
        // before their texts are read.
        TestUtil.waitFor(() -> rows.getAdapter().getCount() == 3);
        host.run(100);
        assertTrue(AppHost.texts(schedule).contains("缴纳报名费"));
        assertTrue(AppHost.texts(schedule).contains("资料已提交"));
        assertTrue(AppHost.texts(schedule).contains("报名成功"));
        // Row 0 is built through the adapter rather than taken from the list's children, so its
        // button exists even before the list has laid out.
        Button pay = rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_shortcut);
        assertEquals("缴费", pay.getText().toString());
        pay.performClick();
        // The click starts the payment screen asynchronously. peek waits without taking the
        // intent; getNextStartedActivity then takes it.
        TestUtil.waitFor(() -> shadowOf(schedule).peekNextStartedActivity() != null);
        Intent payment = shadowOf(schedule).getNextStartedActivity();
        assertEquals(PaymentActivity_.class.getName(), payment.getComponent().getClassName());
        // 150 is the fee for this level-2 entry, and the same number must come back as the order's
        // amountPayable, so the screen and the order agree.
        assertEquals(150, payment.getIntExtra("totalFee", 0));
        // The tradeNo extra is the key that links the started payment to the order saved in the
        // store.
        JSONObject order = new JSONObject(TestUtil.store().findJson("orders", "tradeNo", payment.getStringExtra("tradeNo")));
        assertEquals(userId, order.getString("ownerId"));
        assertEquals(contestantId, order.getJSONObject("consignee").getString("_id"));
        assertEquals(150, order.getInt("amountPayable"));

        // MatchProgressActivity_ takes the same contestant id, but under the participantId key.
        Activity progress = host.start(new Intent(AppHost.app(), MatchProgressActivity_.class).putExtra("participantId", contestantId));
        // The contest name appears once the progress has loaded, so it serves as the wait
        // condition before the stage texts are checked.
        TestUtil.waitFor(() -> AppHost.texts(progress).contains("无锡市少儿钢琴大赛"));
        assertTrue(AppHost.texts(progress).contains("冯小禾完成注册登记 (少儿A组)"));
        assertTrue(AppHost.texts(progress).contains("完善资料报名"));
    }
}
