/*
 * Exercises the registration form, reached either through the detail screen or started directly
 * with its extras. waitForContest waits for the contest name as the sign that loading is done.
 * pickLevel opens the level list screen and hands its choice back. scan answers the scanner's
 * start with RESULT_OK and an entryCode extra instead of running a camera. confirmToast taps
 * confirm and returns the toast that tap raised. The first test fills every field and checks the
 * stored contestant and the next screen. The second submits one field at a time to see each
 * check's message in order, and checks that a scanned code is looked up before it is kept.
 */
package com.dravevex.guardian.activities.city.contest;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register a child for a contest. */
@RunWith(GuardianTestRunner.class)
public class ContestRegisterActivityTest {

    private final AppHost host = new AppHost();

    private static void waitForContest(Activity form, String name) {
        // Compares the shown contest name so later steps act on a form whose contest has arrived.
        TestUtil.waitFor(() -> name.equals(((TextView) form.findViewById(R.id.txt_contest_name)).getText().toString()));
    }

    private void pickLevel(Activity form, int position) {
        form.findViewById(R.id.ll_level_select_container).performClick();
        // The level list is its own screen; pickRow taps the row there and delivers that screen's
        // result to the form.
        ContestSteps.pickRow(host.next(), R.id.lv_item_select, position, form);
    }

    /** Scans CODE with the app's scanner (the host plays the camera). */
    private static void scan(Activity form, String code) {
        form.findViewById(R.id.ll_qr_code_scan_container).performClick();
        // The started intent is only checked for its target, then answered at once, so no scanner
        // screen ever runs.
        Intent scan = shadowOf(form).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("entryCode", code));
    }

    private static String confirmToast(Activity form) {
        // Clearing old toasts first means a null return shows that this tap raised none.
        ShadowToast.reset();
        form.findViewById(R.id.btn_confirm_enroll).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aParentRegistersAChildAndGoesOnToCompleteTheData() throws Exception {
        String userId = TestUtil.signIn("13913000011");
        Activity detail = host.start(new Intent(AppHost.app(), ContestDetailActivity_.class).putExtra("contestId", "contest-1"));
        // Waits for the button to be enabled, not just labelled, since a disabled tap would start
        // nothing.
        TestUtil.waitFor(() -> detail.findViewById(R.id.btn_participant).isEnabled());
        detail.findViewById(R.id.btn_participant).performClick();
        Activity form = host.next();
        waitForContest(form, "无锡市少儿钢琴大赛");
        // Opened for contest-1 without isEntryCardRequired, the recommend code row is hidden,
        // unlike the contest-2 form below.
        assertEquals(View.GONE, form.findViewById(R.id.rl_enroll_number).getVisibility());

        ((EditText) form.findViewById(R.id.edit_name)).setText("陈小乐");
        form.findViewById(R.id.rl_sex_container).performClick();
        ContestSteps.choose("男");
        form.findViewById(R.id.rl_date_container).performClick();
        // The month is given from 1 and pickDate subtracts one for the picker, so 3 becomes index
        // 2 and reads back as 03 in the stored birthday.
        ContestSteps.pickDate(2016, 3, 8);
        // Row 1 is expected to be the second level, shown here by name and stored as level-2.
        pickLevel(form, 1);
        assertEquals("少儿A组", ((TextView) form.findViewById(R.id.txt_level_content)).getText().toString());
        // Confirm stays disabled until the agreement image is tapped.
        assertFalse(form.findViewById(R.id.btn_confirm_enroll).isEnabled());
        form.findViewById(R.id.img_check_status).performClick();
        assertTrue(form.findViewById(R.id.btn_confirm_enroll).isEnabled());
        form.findViewById(R.id.btn_confirm_enroll).performClick();
        // Nothing is sent until the confirm dialog is accepted.
        ContestSteps.confirmDialog();

        Activity perfect = host.next();
        assertTrue(perfect instanceof PerfectPersonalDataActivity_);
        assertEquals(View.VISIBLE, perfect.findViewById(R.id.rl_enroll_success_hint).getVisibility());
        // The new contestant is found by guardianId, which ties it to the signed-in user.
        JSONObject contestant = new JSONObject(TestUtil.store().findJson("contestants", "guardianId", userId));
        assertEquals(contestant.getString("_id"), perfect.getIntent().getStringExtra("contestantId"));
        assertEquals("陈小乐", contestant.getString("name"));
        assertEquals("male", contestant.getString("gender"));
        assertEquals("2016-03-08", DateUtils.dateFormat(contestant.getString("birthday"), "yyyy-MM-dd"));
        assertEquals("level-2", contestant.getString("levelId"));
        assertEquals("13913000011", contestant.getString("tel"));
        // A fresh registration is stored as unsubmitted, and the next screen shows its success
        // hint.
        assertEquals("unsubmitted", contestant.getString("status"));
    }

    @Test
    public void theFieldsAreCheckedInOrderAndAScannedRecommendCodeIsLookedUp() throws Exception {
        String userId = TestUtil.signIn("13913000012");
        // Granting both permissions up front lets the scan tap start the scanner intent that
        // scan() expects.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // contest-2 asks a recommend code; its registration has not started yet
        Activity form = host.start(new Intent(AppHost.app(), ContestRegisterActivity_.class).putExtra("contestId", "contest-2")
                .putExtra("isEntryCardRequired", true).putExtra("levels", "[]"));
        waitForContest(form, "江苏省青少年英语风采大赛（无锡赛区）");
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_enroll_number).getVisibility());
        // With the terms already agreed, a required recommend code is the first thing confirm
        // checks.
        form.findViewById(R.id.img_check_status).performClick();
        assertEquals("请填写参赛推荐码", confirmToast(form));

        ShadowToast.reset();
        scan(form, "ENG2035.agency-9");
        // The code lookup answers later, so the test waits for the rejection toast before
        // asserting it.
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("邀请码无效，请核对后重试", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        scan(form, "ENG2035.agency-1");
        // Running the host before the null check gives any late rejection toast time to appear for
        // the accepted code.
        host.run(500);
        assertNull(ShadowToast.getTextOfLatestToast());
        // An accepted code is written into the recommend code field.
        assertEquals("ENG2035.agency-1", ((EditText) form.findViewById(R.id.et_contest_number)).getText().toString());

        // The remaining checks run in a fixed order: name, gender, birthday, level. Each field
        // filled moves confirm on to the next message.
        assertEquals("请填写姓名", confirmToast(form));
        ((EditText) form.findViewById(R.id.edit_name)).setText("周小雨");
        assertEquals("请选择性别", confirmToast(form));
        form.findViewById(R.id.rl_sex_container).performClick();
        ContestSteps.choose("女");
        assertEquals("请选择生日", confirmToast(form));
        form.findViewById(R.id.rl_date_container).performClick();
        ContestSteps.pickDate(2014, 9, 1);
        assertEquals("请选择年级分组", confirmToast(form));
        pickLevel(form, 0);
        // A null toast means every check passed and the confirm dialog is showing.
        assertNull(confirmToast(form));
        ContestSteps.confirmDialog();
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // contest-2 has not opened registration, so the submission is refused and no contestant is
        // stored.
        assertEquals("尚未开始报名", ShadowToast.getTextOfLatestToast());
        assertNull(TestUtil.store().findJson("contestants", "guardianId", userId));
    }
}
