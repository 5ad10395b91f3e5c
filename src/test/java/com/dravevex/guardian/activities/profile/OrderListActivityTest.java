/*
 * Checks the order list screen against orders held in TestUtil.store() for a signed-in parent. The
 * first test reads a paid and an unpaid row, then uses the unpaid row to open the details, pay
 * again and cancel, and fetches the paid order's receipt PDF. The second test checks that the
 * activity tab and the contest tab each list only their own orders and open their own detail
 * screens. The third starts a contest order's detail directly to check the fee handed to payment.
 * Each test signs in with a different phone number.
 */
package com.dravevex.guardian.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.city.activity.ActivityOrderDetailActivity_;
import com.dravevex.guardian.activities.city.contest.ContestOrderDetailActivity_;
import com.dravevex.guardian.activities.city.school.OrderSteps;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.request.ReqAccountOrderSubmit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, their details, paying again, cancelling and the receipt of a paid one. */
@RunWith(GuardianTestRunner.class)
public class OrderListActivityTest {

    @Test
    public void aParentReviewsOrdersPaysOrCancelsOneAndGetsAReceipt() throws Exception {
        // The returned user id goes into the paid copy's tradeNo, and the receipt text is later
        // checked for that tradeNo.
        String userId = TestUtil.signIn("13911000031");
        String child = OrderSteps.addChild("小树");
        // submit returns the response JSON, and the new order's id is read from its result._id.
        String unpaidId = OrderSteps.submit(child, "class-1", false).getJSONObject("result").getString("_id");
        // an order paid elsewhere (the billing stand-ins never pay): the test's own copy, marked paid
        JSONObject paid = new JSONObject(TestUtil.store().findJson("orders", "_id", unpaidId));
        // Dropping _id lets insertJson give the copy its own id, which it returns as paidId, so
        // the store holds two separate orders.
        paid.remove("_id");
        String paidId = TestUtil.store().insertJson("orders", paid.put("status", "paid").put("tradeNo", "TP" + userId).toString());

        AppHost host = new AppHost();
        Activity list = host.start(OrderListActivity_.class);
        host.run(1500);
        // The test relies on the paid order being listed first and the unpaid one second.
        ListView rows = list.findViewById(R.id.list_view);
        View paidRow = rows.getChildAt(0);
        View unpaidRow = rows.getChildAt(1);
        assertEquals("已完成", text(paidRow, R.id.txt_order_status));
        assertEquals("未支付", text(unpaidRow, R.id.txt_order_status));
        // AppHost.texts gathers the row's strings, so these checks pass wherever in the row the
        // course, class, child and price appear.
        List<String> texts = AppHost.texts(unpaidRow);
        assertTrue(texts.contains("少儿钢琴启蒙班"));
        assertTrue(texts.contains("钢琴启蒙周六上午班"));
        assertTrue(texts.contains("小树"));
        assertTrue(texts.contains("¥2400"));

        // details
        unpaidRow.findViewById(R.id.rl_course_info_container).performClick();
        Activity details = host.next();
        host.run(1000);
        texts = AppHost.texts(details);
        // The trade number is created when the order is submitted, so the test reads it back from
        // the store instead of building it.
        String tradeNo = new JSONObject(TestUtil.store().findJson("orders", "_id", unpaidId)).getString("tradeNo");
        // The label, the full-width colon and the spaces must match the screen exactly.
        assertTrue(texts.contains("订单号 ：" + tradeNo));
        assertTrue(texts.contains("启明星艺术"));
        assertTrue(texts.contains("梁溪校区"));
        // The course screen is expected to list a class other than the one ordered (周日下午 rather
        // than 周六上午).
        details.findViewById(R.id.rl_product_info_container).performClick();
        Activity course = host.next();
        host.run(1000);
        assertTrue(AppHost.texts(course).contains("钢琴启蒙周日下午班"));

        // pay again
        unpaidRow.findViewById(R.id.btn_pay).performClick();
        // The pay button sits on the list row, which is still in the list after the detail screens
        // were opened.
        Activity payment = host.next();
        assertTrue(payment instanceof PaymentActivity_);
        assertEquals(tradeNo, payment.getIntent().getStringExtra("tradeNo"));
        // The default of 0 makes a missing totalFee fail against 2400.
        assertEquals(2400, payment.getIntent().getIntExtra("totalFee", 0));

        // cancel, confirmed: the stand-in cancels it and the list shows it so
        unpaidRow.findViewById(R.id.btn_cancel).performClick();
        // btn_right in the confirmation dialog confirms the cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Each check asks the list for the view at position 1 again, so the test reads whichever
        // view shows the order after the refresh.
        TestUtil.waitFor(() -> "已取消".equals(text(rows.getChildAt(1), R.id.txt_order_status)));
        assertEquals("cancelled", new JSONObject(TestUtil.store().findJson("orders", "_id", unpaidId)).getString("status"));

        // the paid order's receipt: a PDF made by the stand-in, downloaded and handed to a PDF reader
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        // The receipt is asked for from the paid row at position 0.
        rows.getChildAt(0).findViewById(R.id.ll_receipt_container).performClick();
        // A lambda cannot assign a local variable, so the started intent is kept in a one-element
        // array.
        Intent[] viewer = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is stored on the
        // same poll that finds it.
        TestUtil.waitFor(() -> (viewer[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be searched as a string
        // without decoding errors.
        String pdf = new String(Files.readAllBytes(new File(viewer[0].getData().getPath()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        // The receipt must carry the paid order's trade number and its store id.
        assertTrue(pdf.contains("TP" + userId));
        assertTrue(pdf.contains(paidId));
    }

    @Test
    public void theActivityAndContestTabsListTheirOwnOrders() throws Exception {
        String userId = TestUtil.signIn("13911000032");
        ReqAccountOrderSubmit submit = new ReqAccountOrderSubmit();
        // One order for activity-2 with count 2 and empty payments is sent through the app's own
        // submit request.
        submit.setParams(new JSONObject().put("consignee", new JSONObject().put("_id", userId).put("type", "user"))
                .put("items", new JSONArray().put(new JSONObject().put("_id", "activity-2").put("type", "activity").put("count", 2)))
                .put("payments", new JSONObject()));
        TestUtil.send(submit);
        // The contest order is inserted directly as paid, with a level name that its row has to
        // show.
        TestUtil.store().insertJson("orders", "{\"ownerId\":\"" + userId + "\",\"status\":\"paid\",\"tradeNo\":\"TC" + userId
                + "\",\"amountPayable\":120,\"tenant\":{\"_id\":\"school-1\",\"shortName\":\"启明星艺术\"},"
                + "\"consignee\":{\"name\":\"小枫\"},\"owners\":[{\"name\":\"家长\"}],\"items\":[{\"_id\":\"contest-1\","
                + "\"type\":\"contest\",\"name\":\"少儿钢琴大赛\",\"amount\":120,\"metadata\":{\"level\":{\"name\":\"初级组\"}}}]}");

        AppHost host = new AppHost();
        // The orderType extra "activity" opens the list on the activity tab.
        Activity list = host.start(new Intent(AppHost.app(), OrderListActivity_.class).putExtra("orderType", "activity"));
        host.run(1500);
        ListView rows = list.findViewById(R.id.list_view);
        // Footer views are counted by the adapter, so subtracting them leaves the order rows: only
        // the activity order, not the contest one.
        assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        List<String> texts = AppHost.texts(rows.getChildAt(0));
        assertTrue(texts.contains("少儿英语夏令营"));
        // The item count of 2 shows as 2人.
        assertTrue(texts.contains("2人"));
        assertTrue(texts.contains("¥1360"));
        rows.getChildAt(0).findViewById(R.id.ll_activity_info).performClick();
        Activity activityOrder = host.next();
        assertTrue(activityOrder instanceof ActivityOrderDetailActivity_);
        host.run(1000);
        assertTrue(AppHost.texts(activityOrder).contains("少儿英语夏令营"));

        // The contest tab loads into the same ListView, so rows.getChildAt(0) is now the contest
        // order.
        list.findViewById(R.id.txt_contest_list_title).performClick();
        host.run(1500);
        texts = AppHost.texts(rows.getChildAt(0));
        assertTrue(texts.contains("少儿钢琴大赛"));
        assertTrue(texts.contains("初级组"));
        assertTrue(texts.contains("已完成"));
        rows.getChildAt(0).findViewById(R.id.ll_contest_info).performClick();
        Activity contestOrder = host.next();
        assertTrue(contestOrder instanceof ContestOrderDetailActivity_);
        host.run(1000);
        assertTrue(AppHost.texts(contestOrder).contains("小枫"));
    }

    /** An unpaid contest order whose amount has a fraction goes to payment in whole yuan. */
    @Test
    public void anUnpaidContestOrderWithAFractionGoesToPayment() throws Exception {
        String userId = TestUtil.signIn("13911000033");
        // The amount 120.5 has a fraction, and this order has no amountPayable field.
        String orderId = TestUtil.store().insertJson("orders", "{\"ownerId\":\"" + userId + "\",\"status\":\"unpaid\",\"tradeNo\":\"TU"
                + userId + "\",\"consignee\":{\"name\":\"小枫\"},\"owners\":[{\"name\":\"家长\"}],\"items\":[{\"_id\":\"contest-1\",\"type\":\"contest\","
                + "\"name\":\"少儿钢琴大赛\",\"amount\":120.5}]}");
        AppHost host = new AppHost();
        Activity order = host.start(new Intent(AppHost.app(), ContestOrderDetailActivity_.class).putExtra("orderId", orderId));
        // The pay button is waited for because it appears only once the order has loaded.
        TestUtil.waitFor(() -> order.findViewById(R.id.btn_pay).isShown());
        order.findViewById(R.id.btn_pay).performClick();
        // 120.5 arrives as a totalFee of 120: the fraction is dropped, not rounded up.
        assertEquals(120, shadowOf(order).getNextStartedActivity().getIntExtra("totalFee", 0));
    }

    /**
     * The cast and getText throw if the row has no view with that id, which fails the test.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
