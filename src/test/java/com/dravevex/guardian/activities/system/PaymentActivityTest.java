/*
 * Drives the payment screen under Robolectric. Each test starts PaymentActivity_ through AppHost
 * with intent extras, clicks its views, and then checks the toasts, the next started screen and
 * whether the screen is finishing. The first test submits a real order, tries both pay methods and
 * reads the order back as unpaid. It then sends the local pay-success broadcast itself to reach
 * the success screen and the order list. The second inserts orders in each unpayable status, and
 * the third covers the contest agreement gate and how Back behaves for each order type.
 */
package com.dravevex.guardian.activities.system;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.city.school.OrderSteps;
import com.dravevex.guardian.activities.profile.OrderListActivity_;
import com.dravevex.guardian.constant.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay an order with WeChat Pay or Alipay, whose stand-ins never pay. */
@RunWith(GuardianTestRunner.class)
public class PaymentActivityTest {

    @Test
    public void aParentPaysAnOrderButTheBillingStandInsLeaveItUnpaid() throws Exception {
        // signIn returns the user id, which is needed later to read this user's orders back from
        // the store.
        String userId = TestUtil.signIn("13911000021");
        String child = OrderSteps.addChild("小乐");
        // The order is submitted through OrderSteps so the trade number put in the intent belongs
        // to a stored order; it is read from result.tradeNo of the submit response.
        String tradeNo = OrderSteps.submit(child, "class-1", false).getJSONObject("result").getString("tradeNo");
        AppHost host = new AppHost();
        // These extras are what the screen displays: totalFee 2400 is the value the ￥2400 text
        // check reads back, and orderType course decides which success and list screens follow.
        Activity payment = host.start(new Intent(AppHost.app(), PaymentActivity_.class).putExtra("commodityName", "钢琴启蒙周六上午班")
                .putExtra("totalFee", 2400).putExtra("orderType", "course").putExtra("tradeNo", tradeNo)
                .putExtra("mobile", "13911000021").putExtra("childInfo", "（女 2018-05-01）").putExtra("childName", "小乐"));
        assertTrue(AppHost.texts(payment).contains("￥2400"));

        // WeChat Pay (the default): the pay request goes to WeChat, which never answers
        payment.findViewById(R.id.btn_pay).performClick();
        // Runs the host for 1500 ms so any reply to the pay request has time to arrive; the screen
        // must still be open and must have started nothing.
        host.run(1500);
        assertFalse(payment.isFinishing());
        // getNextStartedActivity returns null when no activity was started since the last poll.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        // Alipay: its cashier answers not paid
        payment.findViewById(R.id.ll_payment_alipay_type_choose_container).performClick();
        payment.findViewById(R.id.btn_pay).performClick();
        // The cashier answers asynchronously, so the test polls until the latest toast shows the
        // failure text.
        TestUtil.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(payment.isFinishing());
        // Index 0 is the one order submitted above, because this user has no other orders; its
        // stored status must stay unpaid after both attempts.
        assertEquals("unpaid", OrderSteps.orders(userId).getJSONObject(0).getString("status"));

        // the test plays the paid outcome: the app's own pay-success broadcast
        LocalBroadcastManager.getInstance(AppHost.app()).sendBroadcast(new Intent(AppConstant.BROADCAST_ACTION_PAY_SUCCESS));
        TestUtil.waitFor(payment::isFinishing);
        // host.next() gives the next started screen as a live Activity, so its texts and views can
        // be read.
        Activity success = host.next();
        assertTrue(success instanceof PaySuccessActivity_);
        List<String> texts = AppHost.texts(success);
        // The success screen names the pay method selected last, which is the one chosen before
        // the failed attempt, not the default.
        assertTrue(texts.contains("支付宝支付"));
        assertTrue(texts.contains("￥2400"));
        assertTrue(texts.contains("小乐"));
        // Check-order opens the order list and carries the course order type through to it.
        success.findViewById(R.id.btn_check_order).performClick();
        Activity orders = host.next();
        assertTrue(orders instanceof OrderListActivity_);
        assertEquals("course", orders.getIntent().getStringExtra("orderType"));
    }

    @Test
    public void anOrderThatCannotBePaidIsToldAndTheScreenCloses() throws Exception {
        String userId = TestUtil.signIn("13911000022");
        // Each pair is an order status to store and the exact toast the screen must show for it.
        String[][] cases = {{"cancelled", "订单已取消"}, {"paid", "订单已支付"}, {"closed", "订单已关闭"}, {"refunded", "订单已退款"}};
        AppHost host = new AppHost();
        for (String[] each : cases) {
            // The trade number is built from TV, the status and the user id, so each inserted
            // order's number is distinct and the cancelled one can be looked up by number later.
            String orderId = TestUtil.store().insertJson("orders", "{\"ownerId\":\"" + userId + "\",\"status\":\"" + each[0]
                    + "\",\"tradeNo\":\"TV" + each[0] + userId + "\",\"items\":[{\"type\":\"term\"}]}");
            // Only orderId is given, so the screen must load the order itself before the pay click
            // can reject it.
            Activity payment = host.start(new Intent(AppHost.app(), PaymentActivity_.class).putExtra("orderId", orderId)
                    .putExtra("orderType", "course").putExtra("isFromOrderList", true));
            payment.findViewById(R.id.btn_pay).performClick();
            TestUtil.waitFor(payment::isFinishing);
            assertEquals(each[1], ShadowToast.getTextOfLatestToast());
            // Even though nothing is paid, the closing screen reports RESULT_OK to its caller.
            assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        }
        // by trade number the answer is a list
        Activity payment = host.start(new Intent(AppHost.app(), PaymentActivity_.class).putExtra("tradeNo", "TVcancelled" + userId)
                .putExtra("orderType", "course").putExtra("isFromOrderList", true));
        payment.findViewById(R.id.btn_pay).performClick();
        TestUtil.waitFor(payment::isFinishing);
        assertEquals("订单已取消，请重新下单", ShadowToast.getTextOfLatestToast());
        // After closing, no other screen is started.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void aContestOrderNeedsTheAgreementAndLeadsToItsOwnSuccessScreen() throws Exception {
        TestUtil.signIn("13911000023");
        AppHost host = new AppHost();
        Activity payment = host.start(new Intent(AppHost.app(), PaymentActivity_.class).putExtra("orderType", "contest")
                .putExtra("totalFee", 120).putExtra("tradeNo", "T-none").putExtra("commodityName", "少儿钢琴大赛"));
        // A contest payment starts with the pay button disabled, and clicking the agreement
        // container enables it.
        assertFalse(payment.findViewById(R.id.btn_pay).isEnabled());
        payment.findViewById(R.id.ll_agreement_confirm_container).performClick();
        assertTrue(payment.findViewById(R.id.btn_pay).isEnabled());
        // tradeNo T-none matches no stored order, so reaching the success screen here depends only
        // on the broadcast.
        LocalBroadcastManager.getInstance(AppHost.app()).sendBroadcast(new Intent(AppConstant.BROADCAST_ACTION_PAY_SUCCESS));
        Activity success = host.next();
        assertTrue(success instanceof ContestPaySuccessActivity_);
        assertTrue(AppHost.texts(success).contains("￥120"));

        // Back leaves a course payment for its order list, a contest payment just closes
        Activity course = host.start(new Intent(AppHost.app(), PaymentActivity_.class).putExtra("orderType", "course"));
        // onKeyDown is called directly with a down event for the Back key, the way the system
        // would deliver it.
        course.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.next() instanceof OrderListActivity_);
        Activity contest = host.start(new Intent(AppHost.app(), PaymentActivity_.class).putExtra("orderType", "contest"));
        contest.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(contest.isFinishing());
        // The contest payment only finishes, and no order list is started.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }
}
