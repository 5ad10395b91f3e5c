/*
 * Tests the course order confirm screen, from a product page's class row through to payment, along
 * with the checks that stop an order. The first test adds two children, swaps the preselected
 * first child for the second, enters a comment, switches to the booking fee and pays, then reads
 * the new order from the store. The second test starts the confirm screen directly with the extras
 * built by confirm(), as a class row would. It checks three refusals: no child, a second unpaid
 * order, and a product already bought. Each refusal is proven by the user's order count in the
 * store.
 */
package com.dravevex.guardian.activities.city.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.city.school.OrderSteps;
import com.dravevex.guardian.activities.profile.OrderListActivity_;
import com.dravevex.guardian.activities.system.PaymentActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Enroll a child in a listed class of a product, paying the full fee or the booking fee. */
@RunWith(GuardianTestRunner.class)
public class CourseOrderConfirmActivityTest {

    @Test
    public void aParentEnrollsTheSecondChildInAClassForTheBookingFee() throws Exception {
        // The masked mobile checked below is this signed-in number.
        String userId = TestUtil.signIn("13911000011");
        OrderSteps.addChild("大宝");
        OrderSteps.addChild("二宝");
        AppHost host = new AppHost();
        Activity product = OrderSteps.openProduct(host, "product-3");
        ListView classes = product.findViewById(R.id.lv_product_class_list);
        // The first class row of product-3; its enroll button opens the confirm screen that
        // host.next() returns.
        classes.getChildAt(0).findViewById(R.id.btn_class_list_item_enroll).performClick();

        Activity confirm = host.next();
        // With two children, the screen preselects the first one added.
        assertEquals("大宝", text(confirm, R.id.txt_child_name));
        assertEquals("139****0011", text(confirm, R.id.txt_user_mobile));
        // The full fee shows until the booking option is chosen.
        assertEquals("￥3600", text(confirm, R.id.txt_real_payment));
        confirm.findViewById(R.id.ll_select_child_container).performClick();
        Activity children = host.next();
        // Row 1 of the child list is 二宝, the second child added.
        OrderSteps.tap((ListView) children.findViewById(R.id.lv_child), 1);
        AppHost.returnResult(confirm, children);
        assertEquals("二宝", text(confirm, R.id.txt_child_name));
        confirm.findViewById(R.id.rl_order_comment_container).performClick();
        Activity comment = host.next();
        ((EditText) comment.findViewById(R.id.et_comment_input)).setText(" 周末上课 ");
        comment.findViewById(R.id.btn_input_confirm).performClick();
        AppHost.returnResult(confirm, comment);
        assertEquals("周末上课", text(confirm, R.id.txt_order_comment));
        // Tapping the booking container changes the payable amount from the full 3600 to the 300
        // booking fee.
        confirm.findViewById(R.id.ll_front_money_container).performClick();
        assertEquals("￥300", text(confirm, R.id.txt_real_payment));
        confirm.findViewById(R.id.btn_pay).performClick();

        Activity payment = host.next();
        assertTrue(payment instanceof PaymentActivity_);
        assertTrue(AppHost.texts(payment).contains("KET冲刺周末班"));
        assertTrue(AppHost.texts(payment).contains("￥300"));
        // This user had no orders before, so the first one is the order just made.
        JSONObject order = OrderSteps.orders(userId).getJSONObject(0);
        assertEquals(payment.getIntent().getStringExtra("tradeNo"), order.getString("tradeNo"));
        assertEquals("二宝", order.getJSONObject("consignee").getString("name"));
        assertEquals("class-4", order.getJSONArray("items").getJSONObject(0).getString("_id"));
        assertEquals(32, order.getJSONArray("items").getJSONObject(0).getInt("count"));
        // booking true together with amountPayable 300 shows the order was made for the booking
        // fee, not the full 3600.
        assertTrue(order.getBoolean("booking"));
        assertEquals(300, order.getInt("amountPayable"));
        assertEquals("周末上课", order.getString("comment"));
        assertEquals("unpaid", order.getString("status"));
    }

    @Test
    public void aChildIsNeededAndTheStandInRefusesASecondUnpaidOrderOrABoughtProduct() throws Exception {
        String userId = TestUtil.signIn("13911000012");
        AppHost host = new AppHost();
        // No child exists yet, so the screen refuses with a toast; the count of one below shows no
        // order was made.
        host.start(confirm("class-5")).findViewById(R.id.btn_pay).performClick();
        assertEquals("请先选择孩子", ShadowToast.getTextOfLatestToast());

        String child = OrderSteps.addChild("小雪");
        host.start(confirm("class-5")).findViewById(R.id.btn_pay).performClick();
        // This first order stays unpaid, which sets up the refusal that follows.
        assertTrue(host.next() instanceof PaymentActivity_);
        // a second order while the first is unpaid: the app offers the order list
        host.start(confirm("class-5")).findViewById(R.id.btn_pay).performClick();
        // The dialog appears asynchronously, and requiring txt_hint also skips any dialog that
        // lacks it.
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_hint) != null);
        Dialog unpaid = ShadowDialog.getLatestDialog();
        assertEquals("您有未支付的订单，请先在我的订单中支付或取消它。", ((TextView) unpaid.findViewById(R.id.txt_hint)).getText().toString());
        // Confirming opens the order list filtered to course orders.
        unpaid.findViewById(R.id.txt_confirm).performClick();
        Activity list = host.next();
        assertTrue(list instanceof OrderListActivity_);
        assertEquals("course", list.getIntent().getStringExtra("orderType"));
        // Still one order: the refused attempt created none.
        assertEquals(1, OrderSteps.orders(userId).length());

        // a product the child already has
        TestUtil.store().insertJson("orders", "{\"ownerId\":\"" + userId + "\",\"status\":\"paid\",\"consignee\":{\"_id\":\""
                + child + "\"},\"items\":[{\"_id\":\"class-1\",\"type\":\"term\",\"productId\":\"product-1\"}]}");
        // The order inserted above is a paid order of product-1, the product class-2 is looked up
        // in, for this child.
        host.start(confirm("class-2")).findViewById(R.id.btn_pay).performClick();
        // Waits for a dialog other than the unpaid one, so the earlier dialog is not taken for
        // this refusal.
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != unpaid && ShadowDialog.getLatestDialog().findViewById(R.id.txt_hint) != null);
        assertEquals("您已经购买过该产品，可以在我的订单中查看订单详情。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_hint)).getText().toString());
        // Two orders: the first one and the inserted paid one; the refused attempt added none.
        assertEquals(2, OrderSteps.orders(userId).length());
    }

    /** The confirm screen for a class, as a product page's class row starts it. */
    private static Intent confirm(String classId) throws Exception {
        // Only class-5 is looked up in product-3; any other class id is looked up in product-1.
        JSONObject product = new JSONObject(TestUtil.store().findJson("products", "_id", "class-5".equals(classId) ? "product-3" : "product-1"));
        JSONObject clazz = null;
        // If no item matches, clazz stays null and the intent built below throws a
        // NullPointerException.
        for (int i = 0; i < product.getJSONArray("items").length(); i++) {
            if (classId.equals(product.getJSONArray("items").getJSONObject(i).getString("_id"))) {
                clazz = product.getJSONArray("items").getJSONObject(i);
            }
        }
        // The class goes over as its whole JSON, together with the product id and the class name.
        return new Intent(AppHost.app(), CourseOrderConfirmActivity_.class).putExtra("classListData", clazz.toString())
                .putExtra("productId", product.getString("_id")).putExtra("commodityName", clazz.getString("name"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
