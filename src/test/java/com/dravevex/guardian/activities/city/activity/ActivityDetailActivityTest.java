/*
 * Covers an activity's detail and its sign-up confirmation. The detail loads an activity by its
 * activityId; its sign-up button opens a confirmation whose + raises the ticket count from 1, and
 * confirming either issues free tickets or creates an unpaid order and starts payment. Helpers
 * open both screens, tap + until the limit toast, and insert activities straight into the store so
 * each case sets fee, quota, registered count and closing time. Assertions read tickets, orders
 * and the registered counter back from the same store the screens write to.
 */
package com.dravevex.guardian.activities.city.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.profile.ActivityRegistrationListActivity_;
import com.dravevex.guardian.activities.profile.LocationMapActivity;
import com.dravevex.guardian.activities.system.ActivityPaySuccessActivity_;
import com.dravevex.guardian.activities.system.PaymentActivity_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** View an activity and sign up, free (tickets) or paid (an order). */
@RunWith(GuardianTestRunner.class)
public class ActivityDetailActivityTest {

    private final AppHost host = new AppHost();

    private Activity showDetail(String activityId) {
        Activity detail = host.start(new Intent(AppHost.app(), ActivityDetailActivity_.class).putExtra("activityId", activityId));
        // Waiting for the bottom container to show marks the detail as loaded before callers read
        // its texts or tap its button.
        TestUtil.waitFor(() -> detail.findViewById(R.id.rl_bottom_container).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The order confirmation reached from the activity's sign-up button. */
    private Activity confirm(String activityId) {
        showDetail(activityId).findViewById(R.id.btn_participant).performClick();
        Activity confirm = host.next();
        // The run lets the confirmation finish its queued work before the count is read or
        // changed.
        host.run(300);
        return confirm;
    }

    private static String count(Activity confirm) {
        return ((TextView) confirm.findViewById(R.id.txt_registration_count)).getText().toString();
    }

    /** Taps + until the count stops growing (the toast tells why); answers the count reached. */
    private static String plusToLimit(Activity confirm) {
        // A toast left from earlier would stop the loop before its first tap, so toasts are
        // cleared first.
        ShadowToast.reset();
        // The loop stops at the first toast or after 30 taps; with no limit the bound ends it and
        // the assertion fails with a null toast.
        for (int i = 0; i < 30 && ShadowToast.getTextOfLatestToast() == null; i++) {
            confirm.findViewById(R.id.img_plus).performClick();
        }
        assertEquals("可用名额已达到上限", ShadowToast.getTextOfLatestToast());
        return count(confirm);
    }

    /** An activity of the test's own in 黄山 (no list of the other tests shows it). */
    private static String insertActivity(Number fee, int quota, int registered, String registrationDateTo) {
        // The JSON is built by concatenation, so a Number fee keeps its form: 25.5 is written as a
        // decimal and 50 as an integer. The activity itself runs well after registrationDateTo, so
        // that argument alone sets whether sign-up is open. The returned id is what callers pass
        // on as activityId.
        return TestUtil.store().insertJson("activities", "{\"name\":\"测试活动\",\"sponsorId\":\"school-1\",\"status\":\"normal\","
                + "\"fee\":" + fee + ",\"quota\":" + quota + ",\"participants\":{\"registered\":" + registered + "},"
                + "\"dateFrom\":\"2035-09-01T01:00:00.000Z\",\"dateTo\":\"2035-09-01T04:00:00.000Z\","
                + "\"registrationDateTo\":\"" + registrationDateTo + "\",\"ageGrades\":[\"primary_school_1\"],"
                + "\"address\":{\"province\":\"13\",\"city\":\"10\",\"cityName\":\"黄山\",\"details\":\"黄山路1号\",\"location\":[118.3,29.7]}}");
    }

    private static int registered(String activityId) throws Exception {
        // Reads participants.registered from the stored document so a test can compare the counter
        // before and after signing up.
        return new JSONObject(TestUtil.store().findJson("activities", "_id", activityId)).getJSONObject("participants").getInt("registered");
    }

    @Test
    public void aSignedInParentTakesTwoFreeTickets() throws Exception {
        // signIn answers the user id, used below to count tickets by ownerId.
        String userId = TestUtil.signIn("13912000001");
        int registered = registered("activity-1");
        Activity detail = showDetail("activity-1");
        assertTrue(AppHost.texts(detail).contains("亲子绘本阅读会"));
        assertTrue(AppHost.texts(detail).contains("免费"));
        TestUtil.waitFor(() -> detail.findViewById(R.id.rv_activity_pictures).getVisibility() == View.VISIBLE);
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        detail.findViewById(R.id.img_location).performClick();
        Intent map = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(LocationMapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the activity's coordinates as double extras; the longitude is
        // compared to within 1e-6.
        assertEquals(120.3035, map.getDoubleExtra("Longitude", 0), 1e-6);
        detail.findViewById(R.id.img_share_ab_icon).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        detail.findViewById(R.id.btn_participant).performClick();
        Activity confirm = host.next();
        host.run(300);
        // One tap from the starting count of 1 gives 2.
        confirm.findViewById(R.id.img_plus).performClick();
        assertEquals("2", count(confirm));
        confirm.findViewById(R.id.btn_register_now).performClick();

        Activity success = host.next();
        assertTrue(success instanceof ActivityPaySuccessActivity_);
        assertTrue(AppHost.texts(success).contains("恭喜您，报名成功！"));
        assertTrue(AppHost.texts(success).contains("13912000001"));
        JSONArray tickets = new JSONArray(TestUtil.store().allJson("tickets"));
        int mine = 0;
        for (int i = 0; i < tickets.length(); i++) {
            // Tickets of other users in the store are skipped, so only the two just issued to this
            // user count.
            mine += userId.equals(tickets.getJSONObject(i).getString("ownerId")) ? 1 : 0;
        }
        assertEquals(2, mine);
        // The stored counter grows by the ticket count, 2.
        assertEquals(registered + 2, registered("activity-1"));
        success.findViewById(R.id.txt_check_certificate).performClick();
        assertTrue(host.next() instanceof ActivityRegistrationListActivity_);
    }

    @Test
    public void aPaidActivityGoesToPaymentWithAnOrderForTheCount() throws Exception {
        String userId = TestUtil.signIn("13912000002");
        Activity confirm = confirm("activity-2");
        // One ticket costs 680; two taps raise the count from 1 to 3, so the shown total is 3 ×
        // 680 = 2040.
        assertTrue(AppHost.texts(confirm).contains("￥680"));
        confirm.findViewById(R.id.img_plus).performClick();
        confirm.findViewById(R.id.img_plus).performClick();
        assertTrue(AppHost.texts(confirm).contains("￥2040"));
        confirm.findViewById(R.id.btn_register_now).performClick();

        // The confirmation finishes after starting payment, so waiting for it ensures the payment
        // intent has been recorded.
        TestUtil.waitFor(confirm::isFinishing);
        Intent payment = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(PaymentActivity_.class.getName(), payment.getComponent().getClassName());
        assertEquals(2040, payment.getIntExtra("totalFee", 0));
        // The order is found by the tradeNo the payment intent carries; its single item holds the
        // activity, the count 3 and the amount 2040.
        JSONObject order = new JSONObject(TestUtil.store().findJson("orders", "tradeNo", payment.getStringExtra("tradeNo")));
        assertEquals(userId, order.getString("ownerId"));
        assertEquals("unpaid", order.getString("status"));
        JSONObject item = order.getJSONArray("items").getJSONObject(0);
        assertEquals("activity-2", item.getString("_id"));
        assertEquals(3, item.getInt("count"));
        assertEquals(2040, item.getInt("amount"));
    }

    /** A fee with a fraction is counted in whole yuan, as the payment screen takes it. */
    @Test
    public void aFeeWithAFractionIsCountedInWholeYuan() throws Exception {
        TestUtil.signIn("13912000004");
        // Fee 25.5 with quota 0; one tap makes two tickets and the total reads 50, not 51,
        // matching 25 × 2.
        Activity confirm = confirm(insertActivity(25.5, 0, 0, "2035-08-01T00:00:00.000Z"));
        confirm.findViewById(R.id.img_plus).performClick();
        // The texts are passed as the assertion message so a failure shows what the screen
        // displayed.
        assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).contains("￥50"));
    }

    @Test
    public void theCountStopsAtTheLimitOfTheQuotaAndOfTheTicketsEachUserMayHold() throws Exception {
        TestUtil.signIn("13912000003");
        // no quota: a free activity at most two, a paid one without limit
        assertEquals("2", plusToLimit(confirm("activity-6")));
        Activity unlimited = confirm(insertActivity(50, 0, 0, "2035-08-01T00:00:00.000Z"));
        // Paid with no quota there is no cap: 40 taps from 1 give 41 and no toast.
        for (int i = 0; i < 40; i++) {
            unlimited.findViewById(R.id.img_plus).performClick();
        }
        assertEquals("41", count(unlimited));
        // a quota: what is left of it, and for a free one also the tickets each user may take
        assertEquals("1", plusToLimit(confirm(insertActivity(0, 13, 12, "2035-08-01T00:00:00.000Z"))));
        // Quota 30 leaves plenty, but a free activity still stops at two per user.
        assertEquals("2", plusToLimit(confirm(insertActivity(0, 30, 0, "2035-08-01T00:00:00.000Z"))));
        // Paid, quota 10 with 7 registered leaves 3, and no per-user cap applies.
        assertEquals("3", plusToLimit(confirm(insertActivity(80, 10, 7, "2035-08-01T00:00:00.000Z"))));

        // the stand-in counts the tickets the user already holds
        String activityId = insertActivity(0, 30, 0, "2035-08-01T00:00:00.000Z");
        Activity first = confirm(activityId);
        // The first confirmation registers one free ticket for this user.
        first.findViewById(R.id.btn_register_now).performClick();
        host.next();
        Activity second = confirm(activityId);
        // The second screen still lets the count reach 2; the holding check only runs on register,
        // where 1 held plus 2 asked exceeds 2, so the toast appears and registered stays at 1.
        plusToLimit(second);
        ShadowToast.reset();
        second.findViewById(R.id.btn_register_now).performClick();
        // The rejection arrives asynchronously, so the test waits for a toast before reading it.
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("每人最多可领取2张", ShadowToast.getTextOfLatestToast());
        assertEquals(1, registered(activityId));
    }

    @Test
    public void theSignUpButtonFollowsTheActivitysState() throws Exception {
        // Each pair maps an activity to the text its disabled button must show; the inserted
        // activity's registration closing time is already past, so it reads as closed.
        String[][] states = {{"activity-3", "活动已结束"}, {"activity-4", "报名已满"}, {"activity-5", "报名已关闭"},
                {insertActivity(0, 30, 0, "2025-01-01T00:00:00.000Z"), "报名已关闭"}};
        for (String[] state : states) {
            Button button = showDetail(state[0]).findViewById(R.id.btn_participant);
            assertEquals(state[1], button.getText().toString());
            assertFalse(button.isEnabled());
        }
        // open, for a guest: the button asks to sign in first
        showDetail("activity-1").findViewById(R.id.btn_participant).performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
