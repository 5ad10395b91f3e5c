/*
 * Tests three school screens, each started directly by its intent: the class list with a class
 * detail, the course detail, and the call-back form. Taps that send interest or call-back requests
 * are checked through has(), which scans the store's ratings for a record matching the user, the
 * type and the target. One test copies product-2 into a new product without sundry fees to check
 * the payment dialog's amount. Another drives the call-back form through each validation toast
 * before a valid submit.
 */
package com.dravevex.guardian.activities.city.school;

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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Legacy screens: nothing in the app starts these screens; the test starts them as their callers would. */
@RunWith(GuardianTestRunner.class)
public class ClassesActivityTest {

    @Test
    public void aParentBrowsesClassTermsAClassAndItsCourse() throws Exception {
        String userId = TestUtil.signIn("13910000021");
        AppHost host = new AppHost();
        Activity classes = host.start(new Intent(AppHost.app(), ClassesActivity_.class).putExtra("schoolId", "school-1"));
        // Lets the class list load before its rows are counted.
        host.run(1500);
        ListView list = classes.findViewById(R.id.list_class);
        // The adapter's count includes footer views such as a load-more footer, so they are
        // subtracted to leave only the class rows.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        List<String> texts = AppHost.texts(classes);
        assertTrue(texts.contains("钢琴启蒙周六上午班"));
        assertTrue(texts.contains("¥2200元"));
        assertTrue(texts.contains("星期六 9:00-10:30"));
        assertTrue(texts.contains("8/12人"));

        // Position 1 opens the second class, which the check further down shows is class-2.
        list.performItemClick(null, 1, 0);
        Activity detail = host.next();
        host.run(1500);
        texts = AppHost.texts(detail);
        assertTrue(texts.contains("钢琴启蒙周日下午班"));
        assertTrue(texts.contains("无锡启明星艺术培训中心"));
        assertTrue(texts.contains("10/12人"));
        // the class's "意向报名" sends a call-back request for the class
        detail.findViewById(R.id.txt_enroll).performClick();
        // The text tap opens a dialog, and that dialog's button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enroll).performClick();
        TestUtil.waitFor(() -> "已将您的信息提交，稍后客服人员将会与您联系".equals(ShadowToast.getTextOfLatestToast()));
        // The request is saved as a callback rating targeting class-2.
        assertTrue(has(userId, "callback", "class-2"));

        Activity course = host.start(new Intent(AppHost.app(), CourseDetailActivity_.class).putExtra("courseId", "product-1"));
        host.run(1500);
        texts = AppHost.texts(course);
        assertTrue(texts.contains("少儿钢琴启蒙班"));
        assertTrue(texts.contains("24课时"));
        assertTrue(texts.contains("90分钟/课时"));
        course.findViewById(R.id.rl_interested).performClick();
        TestUtil.waitFor(() -> "感兴趣成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(has(userId, "interest", "product-1"));
    }

    @Test
    public void aClassWithoutSundryFeesIsPaidAtItsCourseFee() throws Exception {
        TestUtil.signIn("13910000023");
        // Copies product-2 under a new id, so the edits below leave the product other tests read
        // untouched.
        JSONObject product = new JSONObject(TestUtil.store().findJson("products", "_id", "product-2")).put("_id", "product-90");
        // Only the first class is kept, renamed class-90.
        JSONObject clazz = product.getJSONArray("items").getJSONObject(0).put("_id", "class-90");
        // Without sundryFees, the dialog must show the course fee alone: 1600.
        clazz.remove("sundryFees");
        TestUtil.store().insertJson("products", product.put("items", new JSONArray().put(clazz)).toString());
        AppHost host = new AppHost();
        Activity detail = host.start(new Intent(AppHost.app(), ClassDetailActivity_.class).putExtra("termId", "class-90"));
        host.run(1500);
        detail.findViewById(R.id.rl_pay_for_class).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("￥1600", ((TextView) pay.findViewById(R.id.txt_deal_money)).getText().toString());
        pay.findViewById(R.id.rl_click_container).performClick();
        // The payment screen receives the same 1600 as its totalFee extra.
        assertEquals(1600, host.next().getIntent().getIntExtra("totalFee", 0));
    }

    @Test
    public void theCallBackFormChecksNameAndMobile() throws Exception {
        String userId = TestUtil.signIn("13910000022");
        AppHost host = new AppHost();
        Activity form = host.start(new Intent(AppHost.app(), AdviceCallActivity_.class).putExtra("id", "product-2"));
        EditText name = form.findViewById(R.id.edit_parent_name);
        EditText mobile = form.findViewById(R.id.edit_call_mobile);
        // The form comes prefilled with the signed-in mobile.
        assertEquals("13910000022", mobile.getText().toString());
        name.setText("");
        form.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        name.setText("李先生");
        // A mobile of only spaces gets the login_input_username_toast, as an empty one would.
        mobile.setText("  ");
        form.findViewById(R.id.btn_confirm).performClick();
        assertEquals(form.getString(R.string.login_input_username_toast), ShadowToast.getTextOfLatestToast());
        // Eleven digits but starting with 2, so the mobile is rejected with the right-phone-number
        // toast.
        mobile.setText("23910000022");
        form.findViewById(R.id.btn_confirm).performClick();
        assertEquals(form.getString(R.string.login_input_right_phone_number_toast), ShadowToast.getTextOfLatestToast());
        host.run(300);
        // None of the rejected submits saved a call-back.
        assertTrue(!has(userId, "callback", "product-2"));
        mobile.setText("13910000022");
        form.findViewById(R.id.btn_confirm).performClick();
        TestUtil.waitFor(form::isFinishing);
        assertEquals("已将您的信息提交，稍后客服人员将会与您联系", ShadowToast.getTextOfLatestToast());
        assertTrue(has(userId, "callback", "product-2"));
    }

    /**
     * Returns true as soon as one rating matches all three values. optString keeps a record that
     * lacks a field from throwing; such a record just fails the match.
     */
    private static boolean has(String userId, String type, String targetId) throws Exception {
        JSONArray ratings = new JSONArray(TestUtil.store().allJson("ratings"));
        for (int i = 0; i < ratings.length(); i++) {
            JSONObject rating = ratings.getJSONObject(i);
            if (userId.equals(rating.optString("userId")) && type.equals(rating.optString("type"))
                    && targetId.equals(rating.optString("targetId"))) {
                return true;
            }
        }
        return false;
    }
}
