/*
 * Tests the stage-based detail of activity-2 and the screens it leads to: the sign-up form,
 * pickers that return choices as activity results, the progress list, the online exam page with
 * its JavaScript bridge, and the news and distributor lists. Picker screens are driven by hand:
 * pick taps a row in the list screen and returnResult hands that screen's result to the form,
 * because Robolectric passes no results between activities. Participants, registrations and orders
 * are read back from the store. The validation test shows the form toasting the first failing
 * field and storing nothing.
 */
package com.dravevex.guardian.activities.city.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.view.webview.JavaScriptInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A stage-based activity (a legacy screen), its news and distributors, the sign-up form, the progress and the online exam. */
@RunWith(GuardianTestRunner.class)
public class ActivityDetailForNormalActivityTest {

    private final AppHost host = new AppHost();

    private Activity showDetail() {
        Activity detail = host.start(new Intent(AppHost.app(), ActivityDetailForNormalActivity_.class).putExtra("activityId", "activity-2"));
        // The bottom container shows once the detail has loaded, which both its texts and its
        // buttons need.
        TestUtil.waitFor(() -> detail.findViewById(R.id.rl_bottom_container).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Opens the sign-up form from the detail's 报名参加. */
    private Activity openForm(Activity detail) {
        detail.findViewById(R.id.btn_register).performClick();
        Activity form = host.next();
        // The form's container shows once its stage fields are loaded, so typing and picking don't
        // reach hidden views.
        TestUtil.waitFor(() -> form.findViewById(R.id.csv_activity_register_container).getVisibility() == View.VISIBLE);
        return form;
    }

    /** Taps PICKER (a row of the form), picks row POSITION of the list it opens and hands the choice back. */
    private void pick(Activity form, int picker, int position) {
        form.findViewById(picker).performClick();
        Activity list = host.next();
        AdapterView<?> rows = list.findViewById(R.id.lv_item_select);
        // Row POSITION must exist in the adapter before it is tapped; the run then lets the list
        // settle.
        TestUtil.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > position);
        host.run(50);
        // A freshly built row view from the adapter is passed, so the tap works even if that row
        // isn't laid out as a child.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
        returnResult(list, form);
    }

    private static void returnResult(Activity from, Activity to) {
        ShadowActivity finished = shadowOf(from);
        // receiveResult looks up the request code the target used when it started FROM's intent,
        // then delivers FROM's result code and intent to the target's onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), finished.getResultCode(), finished.getResultIntent());
    }

    private static void type(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    private static String confirmToast(Activity form) {
        ShadowToast.reset();
        form.findViewById(R.id.btn_activity_register_confirm).performClick();
        // Null means the tap raised no toast, such as when the form passed its checks.
        return ShadowToast.getTextOfLatestToast();
    }

    private static JSONObject participantOf(String userId) throws Exception {
        // Answers the first stored participant with this userId, parsed as JSON.
        return new JSONObject(TestUtil.store().findJson("activityParticipants", "userId", userId));
    }

    @Test
    public void aParentSignsUpForTheFreeLevelThenFollowsTheProgressAndTakesTheOnlineExam() throws Exception {
        String userId = TestUtil.signIn("13912000021");
        Activity detail = showDetail();
        assertTrue(AppHost.texts(detail).contains("少儿英语夏令营"));
        assertTrue(AppHost.texts(detail).contains("报名时间"));
        assertEquals("报名参加", ((TextView) detail.findViewById(R.id.btn_register)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_participant).getVisibility());

        Activity form = openForm(detail);
        // The mobile field is filled in from the signed-in account before anything is typed.
        assertEquals("13912000021", ((EditText) form.findViewById(R.id.et_activity_register_mobile_input)).getText().toString());
        type(form, R.id.et_activity_register_name_input, "王小明");
        type(form, R.id.et_activity_register_identity_input, "320202201501011234");
        // Grade row 1 shows 四年级, and level row 1 is the 在线测评 level.
        pick(form, R.id.txt_activity_register_age_grade_select, 1);
        pick(form, R.id.txt_activity_register_school_select, 0);
        pick(form, R.id.txt_activity_register_level_select, 1);
        assertEquals("四年级", ((TextView) form.findViewById(R.id.txt_activity_register_age_grade_select)).getText().toString());
        assertEquals("在线测评", ((TextView) form.findViewById(R.id.txt_activity_register_level_select)).getText().toString());
        form.findViewById(R.id.btn_activity_register_confirm).performClick();
        // Submitting is asynchronous; the form finishes only once the participant and registration
        // are stored.
        TestUtil.waitFor(form::isFinishing);

        JSONObject participant = participantOf(userId);
        assertEquals("王小明", participant.getString("name"));
        assertEquals("无锡市连元街小学", participant.getJSONObject("school").getString("name"));
        assertEquals("primary_school_4", participant.getJSONObject("ageGrade").getString("code"));
        assertEquals("320202201501011234", participant.getJSONObject("identity").getString("code"));
        JSONObject registration = new JSONObject(TestUtil.store().findJson("activityRegistrations", "participantId", participant.getString("_id")));
        // The registration links to the participant's _id and keeps level row 1 as
        // stage-1-level-2.
        assertEquals("stage-1-level-2", registration.getJSONObject("level").getString("_id"));

        // back on the detail, registered: the progress and the online exam instead of the sign-up
        returnResult(form, detail);
        TestUtil.waitFor(() -> detail.findViewById(R.id.btn_online_exam).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_register).getVisibility());
        detail.findViewById(R.id.btn_participant).performClick();
        Activity progress = host.next();
        TestUtil.waitFor(() -> AppHost.texts(progress).contains("夏令营报名报名"));
        assertTrue(AppHost.texts(progress).contains("王小明完成注册登记 (在线测评)"));

        // the exam page comes from the promote host and its bridge reaches the screen
        detail.findViewById(R.id.btn_online_exam).performClick();
        Activity exam = host.next();
        WebView page = exam.findViewById(R.id.webView);
        // The exam URL is the promote base plus activityOnlineExam, with the registration id as
        // rid and the activity id as aid.
        assertEquals(ApiConstant.BASE_JXB_PROMOTE_URL + "activityOnlineExam?rid=" + registration.getString("_id") + "&aid=activity-2",
                shadowOf(page).getLastLoadedUrl());
        // another site's page opens outside, away from the bridge
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/x"));
        // The bridge is registered on the page under the name native.
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("native");
        bridge.updateStatus("testing");
        // Back only shows a dialog and leaves the page open; the bridge's finish closes it with
        // RESULT_OK.
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(exam.isFinishing());
        bridge.finish();
        assertTrue(exam.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
    }

    /** The form's distributor picker lists those of the activity's city (黄山 here), not of the city the app shows. */
    @Test
    public void theDistributorPickerListsThoseOfTheActivitysCity() throws Exception {
        TestUtil.signIn("13912000024");
        // The same address JSON goes on the activity and on the distributor, so both share
        // province 13 and city 10.
        String huangshan = "\"address\":{\"province\":\"13\",\"city\":\"10\",\"cityName\":\"黄山\",\"details\":\"黄山路1号\",\"location\":[118.3,29.7]}";
        String activityId = TestUtil.store().insertJson("activities", "{\"name\":\"黄山书法营\",\"sponsorId\":\"school-1\",\"status\":\"normal\","
                + "\"fee\":0,\"quota\":10,\"participants\":{\"registered\":0},\"dateFrom\":\"2035-09-01T01:00:00.000Z\","
                + "\"registrationDateTo\":\"2035-08-01T00:00:00.000Z\",\"ageGrades\":[\"primary_school_1\"]," + huangshan + "}");
        // The stage requires name and distributorId and offers no levels, so the form shows a
        // distributor row.
        TestUtil.store().insertJson("activityStages", "{\"activityId\":\"" + activityId + "\",\"name\":\"报名\","
                + "\"registrationDateFrom\":\"2025-01-01T00:00:00.000Z\",\"registrationDateTo\":\"2035-08-01T00:00:00.000Z\","
                + "\"fields\":{\"required\":[\"name\",\"distributorId\"],\"optional\":[]},\"levels\":[]}");
        TestUtil.store().insertJson("distributors", "{\"name\":\"黄山文房\",\"isPublic\":true,\"tel\":[]," + huangshan + "}");
        // The form is started directly with the inserted activity's id, without the detail screen.
        Activity form = host.start(new Intent(AppHost.app(), ActivityRegisterActivity_.class).putExtra("activityId", activityId));
        TestUtil.waitFor(() -> form.findViewById(R.id.ll_activity_register_distributor_container).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.txt_activity_register_distributor_select).performClick();
        Activity list = host.next();
        AdapterView<?> rows = list.findViewById(R.id.lv_item_select);
        TestUtil.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        host.run(50);
        List<String> texts = AppHost.texts(list);
        // A distributor of the city the app shows is absent, so the picker follows the activity's
        // address.
        assertTrue(texts.toString(), texts.contains("黄山文房") && !texts.contains("书香文具（中山路店）"));
    }

    @Test
    public void theFormIsCheckedFieldByFieldInItsOrder() throws Exception {
        TestUtil.signIn("13912000022");
        Activity form = openForm(showDetail());
        // Fields are fixed one at a time, so each toast names the next failing check in the form's
        // order: name, mobile, identity, grade, school, level.
        assertEquals("选手姓名不能为空", confirmToast(form));
        // One character and seventeen characters both fail the 2 to 16 length rule.
        type(form, R.id.et_activity_register_name_input, "王");
        assertEquals("限2～16个字符以内", confirmToast(form));
        type(form, R.id.et_activity_register_name_input, "王小明王小明王小明王小明王小明王小");
        assertEquals("限2～16个字符以内", confirmToast(form));
        type(form, R.id.et_activity_register_name_input, "王小明");
        // Ten digits fail the mobile check; the eleven-digit number passes.
        type(form, R.id.et_activity_register_mobile_input, "1391200002");
        assertEquals("请填写正确的手机号", confirmToast(form));
        type(form, R.id.et_activity_register_mobile_input, "13912000022");
        assertEquals("证件号码不能为空", confirmToast(form));
        // an ID card number has 15 or 18 characters; other papers any
        type(form, R.id.et_activity_register_identity_input, "32020220150101123");
        assertEquals("身份证号码验证无效", confirmToast(form));
        type(form, R.id.et_activity_register_identity_input, "320202150101123");
        assertEquals("年级不能为空", confirmToast(form));
        // An eight-character code passes once the second identity type is picked in the grid, so
        // the toast still names the grade.
        type(form, R.id.et_activity_register_identity_input, "E1234567");
        form.findViewById(R.id.ll_activity_register_identity_name_container).performClick();
        GridView types = form.findViewById(R.id.cgv_identity_category);
        host.run(50);
        types.performItemClick(types.getChildAt(1), 1, 0);
        assertEquals("年级不能为空", confirmToast(form));
        pick(form, R.id.txt_activity_register_age_grade_select, 0);
        assertEquals("就读学校不能为空", confirmToast(form));
        pick(form, R.id.txt_activity_register_school_select, 0);
        assertEquals("考试级别不能为空", confirmToast(form));
        // Every submit was rejected, so no participant was stored under this test's mobile number.
        assertEquals(null, TestUtil.store().findJson("activityParticipants", "mobile", "13912000022"));
    }

    @Test
    public void thePaidLevelGoesOnToAnOrderAndPayment() throws Exception {
        String userId = TestUtil.signIn("13912000023");
        Activity form = openForm(showDetail());
        type(form, R.id.et_activity_register_name_input, "李小红");
        type(form, R.id.et_activity_register_identity_input, "320202201501014321");
        pick(form, R.id.txt_activity_register_age_grade_select, 0);
        pick(form, R.id.txt_activity_register_school_select, 1);
        // Level row 0 is the paid level, stored as stage-1-level-1 at 680.
        pick(form, R.id.txt_activity_register_level_select, 0);
        form.findViewById(R.id.btn_activity_register_confirm).performClick();
        TestUtil.waitFor(form::isFinishing);

        Intent payment = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(PaymentActivity_.class.getName(), payment.getComponent().getClassName());
        assertEquals(680, payment.getIntExtra("totalFee", 0));
        JSONObject order = new JSONObject(TestUtil.store().findJson("orders", "tradeNo", payment.getStringExtra("tradeNo")));
        // The order's consignee is the participant this submit created, and its total matches the
        // level's 680.
        assertEquals(participantOf(userId).getString("_id"), order.getJSONObject("consignee").getString("_id"));
        assertEquals("stage-1-level-1", order.getJSONArray("items").getJSONObject(0).getString("_id"));
        assertEquals(680, order.getInt("amountPayable"));
    }

    @Test
    public void theNewsAndTheDistributorsOpenTheirPages() throws Exception {
        Activity detail = showDetail();
        // the news and the distributors come by two requests
        TestUtil.waitFor(() -> AppHost.texts(detail).contains("书香文具（中山路店）")
                && AppHost.texts(detail).contains("夏令营外教团队介绍"));
        assertTrue(AppHost.texts(detail).contains("夏令营外教团队介绍"));

        detail.findViewById(R.id.ll_activity_detail_news_title_container).performClick();
        Activity news = host.next();
        AdapterView<?> rows = news.findViewById(R.id.clv_activity_detail_news);
        // Exactly two news items are expected; the second is opened through a freshly built row
        // view.
        TestUtil.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        Activity article = host.next();
        TestUtil.waitFor(() -> AppHost.texts(article).contains("营地安全须知"));

        detail.findViewById(R.id.ll_activity_detail_distributors_title_container).performClick();
        Activity distributors = host.next();
        TestUtil.waitFor(() -> AppHost.texts(distributors).contains("书香文具（中山路店）"));
        JSONArray all = new JSONArray(TestUtil.store().allJson("distributors"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject one = all.getJSONObject(i);
            // A distributor must be listed exactly when it is public and its address city is 2;
            // any other must be absent.
            boolean ofWuxi = one.getBoolean("isPublic") && "2".equals(one.getJSONObject("address").getString("city"));
            assertEquals(ofWuxi, AppHost.texts(distributors).contains(one.getString("name")));
        }
    }
}
