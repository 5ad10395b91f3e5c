/*
 * Covers adding a child from the child list. Each text row opens a single-line edit screen through
 * the edit helper, gender and photo go through chooser dialogs, and the birthday is set on a date
 * picker. The stored child record is then checked field by field. A second test feeds the camera
 * step an empty result and checks that the photo still goes to cropping. A third checks, in order,
 * the validation toasts that block saving. The date helpers are static so they need no instance.
 */
package com.dravevex.guardian.activities.profile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.system.CommonSingleLineEditActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dravevex.guardian.activities.profile.ProfileSteps.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class AddChildActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void iAddAChildWithPhotoNamesGenderAndBirthday() throws Exception {
        String id = TestUtil.signIn("13915000001");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Installs the media-store provider from ProfileSteps before any picture is taken.
        ProfileSteps.MediaStoreProvider.install();
        ChildListActivity list = host.start(ChildListActivity_.class);
        list.findViewById(R.id.btn_add_child).performClick();
        AddChildActivity add = (AddChildActivity) host.next();

        edit(add, R.id.txt_add_child_name, "王小明");
        edit(add, R.id.txt_add_child_nickname, "明明");
        add.rl_add_child_choose_gender.performClick();
        choose("男");
        // Months count from 0, so 4 is May, which is why the stored birthday reads 2018-05-01.
        pickDate(add, R.id.rl_add_child_choose_birthday, 2018, 4, 1);
        add.rl_upload_avatar.performClick();
        choose("拍照");
        ProfileSteps.takeAndCropPicture(add);
        // Saving is asynchronous, so the test waits for the screen to finish before reading the
        // toast.
        add.findViewById(R.id.txt_add_child_addChild).performClick();
        TestUtil.waitFor(add::isFinishing);
        assertEquals("添加孩子成功", ShadowToast.getTextOfLatestToast());

        AppHost.returnResult(list, add);
        host.run(300);
        assertTrue(AppHost.texts(list).contains("明明"));
        // The child is found by the signed-in user's id as guardianId; findJson returns the record
        // as a JSON string.
        JSONObject child = new JSONObject(TestUtil.store().findJson("children", "guardianId", id));
        assertEquals("王小明", child.getString("name"));
        assertEquals("明明", child.getString("nickname"));
        assertEquals("male", child.getString("gender"));
        assertEquals("2018-05-01", child.getString("birthday"));
        assertTrue(child.getString("avatar").startsWith("/images/uploads-"));
    }

    /** A camera that answers with an empty intent has the photo it was asked to take cropped. */
    @Test
    public void aCameraThatAnswersWithAnEmptyIntentStillHasItsPhotoCropped() {
        TestUtil.signIn("13915000003");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileSteps.MediaStoreProvider.install();
        AddChildActivity add = host.start(AddChildActivity_.class);
        add.rl_upload_avatar.performClick();
        choose("拍照");
        // take is the camera intent the screen started, carrying the output URI it asked the
        // camera to write to.
        Intent take = shadowOf(add).getNextStartedActivity();
        // The reply is RESULT_OK with an intent that holds no data.
        shadowOf(add).receiveResult(take, Activity.RESULT_OK, new Intent());
        // Cropping must start on the URI the camera was asked to fill, which shows the screen
        // takes the photo from its own output URI rather than from the reply.
        assertEquals(take.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(add).getNextStartedActivity().getData());
    }

    @Test
    public void aChildNeedsAShortNameAGenderAndABirthday() {
        String id = TestUtil.signIn("13915000002");
        AddChildActivity add = host.start(AddChildActivity_.class);
        add.findViewById(R.id.txt_add_child_addChild).performClick();
        assertEquals("请输入孩子的姓名", ShadowToast.getTextOfLatestToast());
        edit(add, R.id.txt_add_child_name, "一二三四五六七八九十一二三四五六七");
        add.findViewById(R.id.txt_add_child_addChild).performClick();
        assertEquals("姓名格式不正确，请输入2-10个汉字或字母", ShadowToast.getTextOfLatestToast());
        edit(add, R.id.txt_add_child_name, "王小红");
        add.findViewById(R.id.txt_add_child_addChild).performClick();
        assertEquals("请选择孩子的性别", ShadowToast.getTextOfLatestToast());
        add.rl_add_child_choose_gender.performClick();
        choose("女");
        add.findViewById(R.id.txt_add_child_addChild).performClick();
        assertEquals("请选择孩子的生日", ShadowToast.getTextOfLatestToast());
        host.run(300);
        assertFalse(add.isFinishing());
        // With no save let through, no child is stored for this user, and the screen stays open.
        assertNull(TestUtil.store().findJson("children", "guardianId", id));
    }

    /** Taps the row FIELD, types TEXT on the edit screen it opens and saves. */
    private void edit(AddChildActivity add, int field, String text) {
        add.findViewById(field).performClick();
        // The tap opens a single-line edit screen; the cast assumes that screen is the one started
        // last.
        CommonSingleLineEditActivity edit = (CommonSingleLineEditActivity) host.next();
        ((EditText) edit.findViewById(R.id.et_input)).setText(text);
        edit.findViewById(R.id.btn_save).performClick();
        // Handing the edit screen's result back is what puts the text into the add screen.
        AppHost.returnResult(add, edit);
    }

    /** Taps ROW and sets the date picker it shows (month from 0). */
    static void pickDate(android.app.Activity screen, int row, int year, int month, int day) {
        screen.findViewById(row).performClick();
        // Assumes the row tap shows a date picker as the latest dialog.
        pickDateShown(year, month, day);
    }

    /** Sets the date picker showing (month from 0) and confirms. */
    static void pickDateShown(int year, int month, int day) {
        // Precondition: the last dialog shown must be a date picker, or the cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button hands the set date to the screen's listener; updateDate alone only
        // moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
