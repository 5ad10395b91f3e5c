/*
 * Drives the course product screen end to end: each test signs in with its own phone number, or
 * clears the user to act as a guest, then opens a product through OrderSteps or a direct intent.
 * It then checks the texts on screen, the toasts shown, and the rating records written to the
 * store. Rating lookups filter by the user id that sign-in returned, so each test's records are
 * found by its own number. Toasts that follow a network step are awaited with TestUtil.waitFor
 * before anything stored is read.
 */
package com.dravevex.guardian.activities.city.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class ProductDetailActivityTest {

    @Test
    public void aParentViewsACourseProductAndFavoritesIt() throws Exception {
        // signIn returns the user id, which is the key used later to find this user's rating in
        // the store.
        String userId = TestUtil.signIn("13910000011");
        AppHost host = new AppHost();
        Activity product = OrderSteps.openProduct(host, "product-1");
        // texts collects every string shown on the product screen, so these checks hold wherever
        // each value is laid out.
        List<String> texts = AppHost.texts(product);
        assertTrue(texts.contains("少儿钢琴启蒙班"));
        assertTrue(texts.contains("启明星艺术"));
        assertTrue(texts.contains("2400"));
        assertTrue(texts.contains("钢琴启蒙周六上午班"));
        assertTrue(texts.contains("周日 14:00-15:30"));
        assertTrue(texts.contains("10/12人"));
        assertTrue(texts.contains("老师耐心(8)"));

        // Tapping the heart sends a favorite request, and the rating is written before the success
        // toast appears.
        product.findViewById(R.id.img_favorite_icon).performClick();
        TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The store is read only after the toast shows, so the request has been handled; findJson
        // returns the first matching record as a JSON string.
        JSONObject rating = new JSONObject(TestUtil.store().findJson("ratings", "userId", userId));
        assertEquals("product-1", rating.getString("targetId"));
        assertEquals("favorite", rating.getString("type"));

        // the school row leads to the school's page
        product.findViewById(R.id.rl_school_info).performClick();
        // The school row starts the next screen with the product's school passed as the schoolId
        // extra.
        assertEquals("school-1", host.next().getIntent().getStringExtra("schoolId"));
    }

    @Test
    public void aParentRegistersInterestAndAGuestIsAskedToLogIn() throws Exception {
        String userId = TestUtil.signIn("13910000012");
        AppHost host = new AppHost();
        Activity product = OrderSteps.openProduct(host, "product-3");
        product.findViewById(R.id.txt_intention).performClick();
        Dialog enroll = ShadowDialog.getLatestDialog();
        // The enroll dialog opens with the mobile field already filled from the signed-in user.
        assertEquals("13910000012", ((EditText) enroll.findViewById(R.id.edit_call_mobile)).getText().toString());
        ((EditText) enroll.findViewById(R.id.edit_call_mobile)).setText("1391000001");
        enroll.findViewById(R.id.btn_enroll).performClick();
        // The rejection appears at once as a toast, with no wait, because no request is made.
        assertEquals(product.getString(R.string.login_input_right_phone_number_toast), ShadowToast.getTextOfLatestToast());
        // findJson gives null when nothing matches, which shows that the invalid number stored no
        // rating.
        assertNull(TestUtil.store().findJson("ratings", "userId", userId));
        ((EditText) enroll.findViewById(R.id.edit_call_mobile)).setText("13910000012");
        enroll.findViewById(R.id.btn_enroll).performClick();
        // With a valid number the request goes out; the dialog closes and an enroll rating for
        // product-3 is stored.
        TestUtil.waitFor(() -> "已将您的信息提交，稍后客服人员将会与您联系".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(enroll.isShowing());
        JSONObject rating = new JSONObject(TestUtil.store().findJson("ratings", "userId", userId));
        assertEquals("enroll", rating.getString("type"));
        assertEquals("product-3", rating.getString("targetId"));

        // a guest fills the form, then is asked to log in before anything is sent
        UserInfoUtils.clearUserInfo();
        // The same host opens a new product screen, now with no signed-in user.
        Activity guest = OrderSteps.openProduct(host, "product-3");
        guest.findViewById(R.id.txt_intention).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edit_parent_name)).setText("王女士");
        ((EditText) form.findViewById(R.id.edit_call_mobile)).setText("13910000013");
        form.findViewById(R.id.btn_enroll).performClick();
        // The latest dialog is now the login prompt, shown in place of the enroll form.
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("离成功只差登录", ((TextView) login.findViewById(R.id.txt_dialog_top)).getText().toString());
        login.findViewById(R.id.txt_other_login).performClick();
        // The prompt's other-login link leads to OtherLoginWayActivity_.
        assertTrue(host.next() instanceof OtherLoginWayActivity_);
    }

    /** A banner opens a course by its course id alone, and a guest sees it. */
    @Test
    public void aGuestOpensACourseFromABanner() {
        UserInfoUtils.clearUserInfo();
        AppHost host = new AppHost();
        // Only the courseId extra is given, and no user is signed in.
        Activity product = host.start(new Intent(AppHost.app(), ProductDetailActivity_.class).putExtra("courseId", "product-1"));
        // host.run(2000) lets the screen load before its texts are read; the title shows that the
        // courseId alone loaded product-1.
        host.run(2000);
        assertTrue(AppHost.texts(product).contains("少儿钢琴启蒙班"));
    }
}
