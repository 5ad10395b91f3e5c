/*
 * Covers the two ways to order from a product page: buying with a coupon, and booking with
 * vouchers. It also covers the two refusals, when the user has no bound mobile and when the
 * product offers neither option. Each path goes product screen, dialog, class list, child screen,
 * then payment or a booking toast, with host.next() stepping to each newly started screen. The
 * checks read the orders, children and coupons that OrderSteps and TestUtil.store() expose for the
 * signed-in user id.
 */
package com.dravevex.guardian.activities.city.school;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.BindMobileHintActivity;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.dialog.ProductPayDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dravevex.guardian.activities.city.school.OrderSteps.pick;
import static com.dravevex.guardian.activities.city.school.OrderSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buying a course product and booking a class with vouchers, both from the product page. */
@RunWith(GuardianTestRunner.class)
public class ProductOrderTest {

    @Test
    public void aParentBuysACourseProductWithACouponForANewChild() throws Exception {
        String userId = TestUtil.signIn("13911000001");
        // addCoupon returns the new coupon's id, so its status can be checked after the order is
        // placed.
        String coupon = OrderSteps.addCoupon(20);
        AppHost host = new AppHost();
        Activity product = OrderSteps.openProduct(host, "product-2");

        // the pay sheet offers the coupon; choosing it takes 20 off
        product.findViewById(R.id.rl_pay_for_class).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // Before any coupon is chosen, the dialog shows the 20 coupon as usable and a deal price
        // of 1800.
        assertEquals("20可用，最多可用", text(pay, R.id.txt_bang2));
        assertEquals("￥1800", text(pay, R.id.txt_deal_money));
        // The coupon row opens the coupon list as a separate screen, and its choice comes back as
        // an activity result.
        pay.findViewById(R.id.ll_coupon_use_info_container).performClick();
        Activity coupons = host.next();
        tap((ListView) coupons.findViewById(R.id.lv_coupons), 0);
        coupons.findViewById(R.id.btn_coupon_select_confirm).performClick();
        // returnResult delivers the coupon screen's result to product, and the pay dialog updates:
        // 1800 - 20 = 1780.
        AppHost.returnResult(product, coupons);
        assertEquals("￥1780", text(pay, R.id.txt_deal_money));
        // The continue row moves from the pay dialog to the class list.
        pay.findViewById(R.id.rl_click_container).performClick();

        Activity classes = host.next();
        // The first class in the list is picked, and the stored order later shows it as package
        // class-3.
        tap((ListView) classes.findViewById(R.id.clv_class_list), 0);
        classes.findViewById(R.id.confirm).performClick();

        // no child yet: the form asks for each field in turn
        Activity child = host.next();
        // With no child on the account, the child form opens. Each commit reports only the first
        // missing field, in the order name, gender, birthday, relationship.
        child.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入孩子姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) child.findViewById(R.id.et_child_name_input)).setText("小雨");
        child.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择孩子性别", ShadowToast.getTextOfLatestToast());
        child.findViewById(R.id.txt_child_gender_input).performClick();
        // The second option of the gender picker is picked; the saved child shows it as female.
        pick(ShadowDialog.getLatestDialog(), 1);
        child.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择孩子生日", ShadowToast.getTextOfLatestToast());
        child.findViewById(R.id.txt_child_birthday_input).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so (2018, 4, 1) is 1 May 2018, stored below as
        // 2018-05-01.
        birthday.updateDate(2018, 4, 1);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        child.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择子女关系", ShadowToast.getTextOfLatestToast());
        child.findViewById(R.id.txt_relationship_input).performClick();
        pick(ShadowDialog.getLatestDialog(), 1);
        // With all four fields set, the commit saves the child, creates the order and opens
        // payment.
        child.findViewById(R.id.btn_commit).performClick();

        Activity payment = host.next();
        assertTrue(payment instanceof PaymentActivity_);
        // The payment screen gets the product's name as the commodityName extra and shows the
        // price after the coupon.
        assertEquals("创意美术小班", payment.getIntent().getStringExtra("commodityName"));
        assertTrue(AppHost.texts(payment).contains("￥1780"));
        JSONObject stored = new JSONObject(TestUtil.store().findJson("children", "guardianId", userId));
        assertEquals("female", stored.getString("gender"));
        assertEquals("2018-05-01", stored.getString("birthday"));
        // orders returns the user's orders as an array, and the only one is read here.
        JSONObject order = OrderSteps.orders(userId).getJSONObject(0);
        // The order's tradeNo matches the one passed to payment, and the order is still unpaid.
        assertEquals(payment.getIntent().getStringExtra("tradeNo"), order.getString("tradeNo"));
        assertEquals("unpaid", order.getString("status"));
        assertEquals("小雨", order.getJSONObject("consignee").getString("name"));
        assertEquals("class-3", order.getJSONArray("items").getJSONObject(0).getString("packageId"));
        // amountPayable is the price after the coupon, 1800 - 20 = 1780.
        assertEquals(1780, order.getInt("amountPayable"));
        // The coupon is already consumed once the order exists, before any payment is made.
        assertEquals("consumed", OrderSteps.coupon(coupon).getString("status"));
    }

    @Test
    public void aParentBooksAClassWithVouchersOnceTheyCoverTheBookingFee() throws Exception {
        String userId = TestUtil.signIn("13911000002");
        // Adding a child first makes the child screen show that child in place of the empty form.
        OrderSteps.addChild("小明");
        String small = OrderSteps.addCoupon(20);
        String big = OrderSteps.addCoupon(50);
        AppHost host = new AppHost();
        Activity product = OrderSteps.openProduct(host, "product-2");
        // Booking by vouchers passes two dialogs: the sheet's continue row, then the right-hand
        // button of the next dialog.
        product.findViewById(R.id.rl_appointment_by_coupons).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_click_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        Activity book = host.next();
        ListView coupons = book.findViewById(R.id.lv_coupons);
        // Only the 20 coupon is selected, so the selected sum reads 20.
        tap(coupons, 0);
        assertEquals("20", text(book, R.id.txt_selected_coupon_sum));
        book.findViewById(R.id.rl_book_now_btn_container).performClick();
        // The booking fee is 50, and 20 does not cover it, so the booking is refused with a toast
        // and no screen starts.
        assertEquals("预订需要支付邦学币50", ShadowToast.getTextOfLatestToast());
        // Adding the 50 coupon raises the sum to 20 + 50 = 70, which covers the fee of 50.
        tap(coupons, 1);
        assertEquals("70", text(book, R.id.txt_selected_coupon_sum));
        book.findViewById(R.id.rl_book_now_btn_container).performClick();

        Activity classes = host.next();
        // The class list is confirmed without tapping a row.
        classes.findViewById(R.id.confirm).performClick();
        Activity child = host.next();
        assertEquals("小明", text(child, R.id.txt_one_child_name));
        child.findViewById(R.id.btn_commit).performClick();
        TestUtil.waitFor(() -> "预订成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = OrderSteps.orders(userId).getJSONObject(0);
        assertEquals("booked", order.getString("status"));
        // The order records the fee of 50 from vouchers, not the 70 selected, and yet both coupons
        // end up consumed.
        assertEquals(50, order.getInt("actualAmountByVouchers"));
        // A voucher booking carries no class package, unlike the purchase above.
        assertTrue(!order.getJSONArray("items").getJSONObject(0).has("packageId"));
        assertEquals("consumed", OrderSteps.coupon(small).getString("status"));
        assertEquals("consumed", OrderSteps.coupon(big).getString("status"));
    }

    @Test
    public void withoutABoundMobileBuyingAndBookingAskToBindOne() {
        TestUtil.signIn("13911000003");
        UserInfoBean user = UserInfoUtils.getUserInfo();
        // The contact is cleared and saved back, so the stored user has no mobile number.
        user.setContact(null);
        UserInfoUtils.saveUserInfo(user);
        AppHost host = new AppHost();
        Activity product = OrderSteps.openProduct(host, "product-2");
        product.findViewById(R.id.rl_pay_for_class).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_click_container).performClick();
        // Buying stops at the bind-mobile screen in place of the class list.
        assertTrue(host.next() instanceof BindMobileHintActivity);
        product.findViewById(R.id.rl_appointment_by_coupons).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_click_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Booking by vouchers stops at the same screen after both dialogs.
        assertTrue(host.next() instanceof BindMobileHintActivity);
    }

    @Test
    public void aProductWithoutVoucherBookingOrShownPriceOffersNeither() {
        TestUtil.signIn("13911000004");
        AppHost host = new AppHost();
        Activity noVouchers = OrderSteps.openProduct(host, "product-1");
        noVouchers.findViewById(R.id.rl_appointment_by_coupons).performClick();
        // product-1 offers no voucher booking, so the tap only shows the unavailable toast.
        assertEquals(noVouchers.getString(R.string.promote_class_detail_coupon_book_unavailable_txt), ShadowToast.getTextOfLatestToast());
        Activity offline = OrderSteps.openProduct(host, "product-4");
        offline.findViewById(R.id.rl_pay_for_class).performClick();
        // instanceof is false for null as well, so this holds whether no dialog appeared or a
        // dialog of another kind did.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProductPayDialog);
    }

    /**
     * Reads the shown text of a TextView inside a dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Same as the dialog version, for a view on a screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
