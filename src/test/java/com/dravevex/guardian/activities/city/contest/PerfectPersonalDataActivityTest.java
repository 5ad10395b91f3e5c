/*
 * Tests the data-completion screen that a new contestant reaches after registering. One test fills
 * every field and submits; the other submits after each step to check the validation toast. Each
 * test signs in with its own number, and open() registers a contestant and starts the screen with
 * the success hint and a required ID number. The picker helpers share one AppHost field: each tap
 * opens another screen that host.next() returns, and the chosen value is handed back to this
 * screen. Results are read from the store's contestants collection, found by the signed-in user's
 * id as guardianId.
 */
package com.dravevex.guardian.activities.city.contest;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Complete the contestant's data after the registration. */
@RunWith(GuardianTestRunner.class)
public class PerfectPersonalDataActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own host, and the helpers
     * rely on it to reach the screens their taps start.
     */
    private final AppHost host = new AppHost();

    /** The screen as the registration opens it, for a new contestant of contest-1 (an ID number is required). */
    private Activity open(String name) throws Exception {
        // Camera and storage are granted up front so the photo picker can go ahead without a
        // permission request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String contestantId = ContestSteps.register("contest-1", name, "level-1");
        Activity perfect = host.start(new Intent(AppHost.app(), PerfectPersonalDataActivity_.class).putExtra("contestantId", contestantId)
                .putExtra("isShowEnrollSuccessHint", true).putExtra("isNationalIdRequired", true));
        // Lets the screen run its initial load before the caller taps anything.
        host.run(300);
        return perfect;
    }

    /**
     * Clicks submit and returns the latest toast, or null if the click showed none. Resetting
     * first keeps an earlier toast from being read as this click's.
     */
    private static String submitToast(Activity perfect) {
        ShadowToast.reset();
        perfect.findViewById(R.id.txt_perfect_info).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void uploadPhoto(Activity perfect) throws Exception {
        // Counts the existing uploads before the pick, so the wait below ends on the new upload
        // and not on older ones.
        int uploads = new JSONArray(TestUtil.store().allJson("uploads")).length();
        perfect.findViewById(R.id.rmv_child_avatar).performClick();
        ContestSteps.choose("从相册选择");
        ContestSteps.pickAndCropPicture(perfect);
        // The lambda can't throw the checked JSONException, so a parse failure is rethrown as an
        // AssertionError and fails the test.
        TestUtil.waitFor(() -> {
            try {
                return new JSONArray(TestUtil.store().allJson("uploads")).length() > uploads;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        host.run(200);
    }

    private void pickSchool(Activity perfect) {
        perfect.findViewById(R.id.rl_school_container).performClick();
        // Row 0 of the school list, which the full test expects to be 无锡市连元街小学 with id
        // library-school-1.
        ContestSteps.pickRow(host.next(), R.id.lv_item_select, 0, perfect);
    }

    /** Taps 年级 and picks 三年级 in the grade screen's primary-school grid. */
    private void pickGrade(Activity perfect) {
        perfect.findViewById(R.id.rl_grade_container).performClick();
        Activity grades = host.next();
        assertTrue(grades instanceof AgeGradeActivity_);
        host.run(500);
        GridView primary = (GridView) grades.findViewById(R.id.grid_primary);
        // Position 2 of the primary grid is the one saved as primary_school_3.
        primary.performItemClick(primary.getAdapter().getView(2, null, primary), 2, 2);
        ContestSteps.returnResult(grades, perfect);
    }

    private void pickClass(Activity perfect) {
        perfect.findViewById(R.id.rl_class_container).performClick();
        // Row 1 of the class list, which the full test expects to be saved as 2班.
        ContestSteps.pickRow(host.next(), R.id.lv_item_select, 1, perfect);
    }

    @Test
    public void aParentCompletesTheContestantsData() throws Exception {
        String userId = TestUtil.signIn("13913000031");
        Activity perfect = open("孙小北");
        // The hint shows because open() passes isShowEnrollSuccessHint.
        assertEquals(View.VISIBLE, perfect.findViewById(R.id.rl_enroll_success_hint).getVisibility());
        uploadPhoto(perfect);
        pickSchool(perfect);
        pickGrade(perfect);
        pickClass(perfect);
        perfect.findViewById(R.id.rl_certificate_type_container).performClick();
        // Choosing 护照 is saved as identity type passport, as checked below.
        ContestSteps.choose("护照");
        ((EditText) perfect.findViewById(R.id.txt_certificate_number)).setText("E12345678");
        ((EditText) perfect.findViewById(R.id.txt_teacher_name)).setText("王老师");
        ((EditText) perfect.findViewById(R.id.txt_prepare_tel)).setText("13913000039");
        assertTrue(AppHost.texts(perfect).contains("无锡市连元街小学"));

        // A null toast means validation passed; the success toast comes only once the save
        // finishes the screen.
        assertEquals(null, submitToast(perfect));
        TestUtil.waitFor(perfect::isFinishing);
        assertEquals("完善资料成功", ShadowToast.getTextOfLatestToast());
        JSONObject contestant = new JSONObject(TestUtil.store().findJson("contestants", "guardianId", userId));
        assertEquals("normal", contestant.getString("status"));
        // Only the length of the contestant number is checked, against a sample number of the
        // expected form.
        assertEquals("PIANO20350001".length(), contestant.getString("contestantNo").length());
        // The photo path comes from the upload made in uploadPhoto.
        assertTrue(contestant.getString("photo").startsWith("/images/uploads-"));
        assertEquals("library-school-1", contestant.getJSONObject("school").getString("_id"));
        assertEquals("primary_school_3", contestant.getJSONObject("ageGrade").getString("code"));
        assertEquals("2班", contestant.getString("className"));
        assertEquals("王老师", contestant.getString("teacherName"));
        assertEquals("13913000039", contestant.getString("emergencyTel"));
        assertEquals("passport", contestant.getJSONObject("identity").getString("type"));
        assertEquals("E12345678", contestant.getJSONObject("identity").getString("code"));
    }

    @Test
    public void eachMissingFieldIsNamedInTheScreensOrder() throws Exception {
        String userId = TestUtil.signIn("13913000032");
        Activity perfect = open("郑小西");
        // No photo has been uploaded yet, so the very first check fails.
        assertEquals("请上传头像", submitToast(perfect));
        uploadPhoto(perfect);
        assertEquals("请选择学校", submitToast(perfect));
        pickSchool(perfect);
        assertEquals("请选择年级", submitToast(perfect));
        pickGrade(perfect);
        assertEquals("请选择班级", submitToast(perfect));
        pickClass(perfect);
        assertEquals("请选择证件类型", submitToast(perfect));
        perfect.findViewById(R.id.rl_certificate_type_container).performClick();
        ContestSteps.choose("身份证");
        assertEquals("请输入证件号", submitToast(perfect));
        // No submit got past validation, so the contestant is still unsubmitted.
        assertEquals("unsubmitted", new JSONObject(TestUtil.store().findJson("contestants", "guardianId", userId)).getString("status"));
    }
}
