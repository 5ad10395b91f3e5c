/*
 * Robolectric tests of the child profile screens, all driven through one AppHost that starts
 * screens, hands over the next started one and runs the main looper. The first test walks from the
 * child list into the info screen and edits the name, nickname, gender, birthday and avatar
 * through sub-screens and dialogs. It then checks both the stored child record and the shown
 * texts, and deletes the child. The second test checks the name screen's validation toasts and
 * that cancelling the delete dialog keeps the record. After each sub-screen finishes, its result
 * is handed back to the screen that opened it with AppHost.returnResult, so that screen refreshes
 * before the next step.
 */
package com.dravevex.guardian.activities.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dravevex.guardian.activities.profile.ProfileSteps.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class ChildInfoActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own host and
     * its own chain of started screens.
     */
    private final AppHost host = new AppHost();

    @Test
    public void iEditMyChildThenDeleteIt() throws Exception {
        TestUtil.signIn("13915000011");
        String childId = ProfileSteps.addChild("王小明");
        // Camera and storage permissions are granted before any screen starts, so the later avatar
        // step does not stop at a runtime permission request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChildListActivity list = host.start(ChildListActivity_.class);
        // Row 0 is the only child, the one just added by ProfileSteps.addChild.
        click(list.mLvChild, 0);
        ChildInfoActivity info = (ChildInfoActivity) host.next();

        // On the info list, row 0 leads to the avatar, 1 to the name, 2 to the nickname, 3 to the
        // gender and 4 to the birthday, as the steps below use them.
        click(info.lVi_child_info, 1);
        ChangeChildrenNameActivity name = (ChangeChildrenNameActivity) host.next();
        name.edttext_change_child_name.setText("王小亮");
        name.btn_change_child_name_confirm.performClick();
        // The name screen saves asynchronously, so the test waits for it to finish before
        // returning its result; otherwise the info screen would get no result to refresh from.
        TestUtil.waitFor(name::isFinishing);
        AppHost.returnResult(info, name);
        click(info.lVi_child_info, 2);
        ChangeChildrenNicknameActivity nickname = (ChangeChildrenNicknameActivity) host.next();
        nickname.edttext_change_child_nickname.setText("亮亮");
        nickname.findViewById(R.id.btn_change_child_nickname_confirm).performClick();
        TestUtil.waitFor(nickname::isFinishing);
        AppHost.returnResult(info, nickname);
        click(info.lVi_child_info, 3);
        choose("女");
        host.run(300);
        // The birthday row is clicked with a null view, unlike the click helper, so this path does
        // not need the row's view.
        info.lVi_child_info.performItemClick(null, 4, 4);
        // The month is passed zero-based as Android's date picker takes it: 2017, 2, 2 is stored
        // as 2017-03-02, as the birthday assertion below checks.
        AddChildActivityTest.pickDateShown(2017, 2, 2);
        host.run(300);
        click(info.lVi_child_info, 0);
        choose("从相册选择");
        ProfileSteps.takeAndCropPicture(info);
        // The avatar upload is asynchronous, and its success toast is the only signal the test
        // waits on.
        TestUtil.waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        host.run(300);

        JSONObject child = new JSONObject(TestUtil.store().findJson("children", "_id", childId));
        assertEquals("王小亮", child.getString("name"));
        assertEquals("亮亮", child.getString("nickname"));
        assertEquals("female", child.getString("gender"));
        assertEquals("2017-03-02", child.getString("birthday"));
        // Only the prefix of the uploaded thumbnail path is asserted; the rest of the path is not
        // checked.
        assertTrue(child.getString("avatarThumbnail").startsWith("/images/uploads-"));
        List<String> texts = AppHost.texts(info);
        assertTrue(texts.toString(), texts.contains("王小亮") && texts.contains("女") && texts.contains("2017-03-02"));

        info.mBtnDeleteChild.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(info::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(TestUtil.store().findJson("children", "_id", childId));
        // The deleted child's info screen returns its result to the list, which must then no
        // longer show the nickname set above.
        AppHost.returnResult(list, info);
        host.run(300);
        assertFalse(AppHost.texts(list).contains("亮亮"));
    }

    @Test
    public void aNameMustBeGivenAndShortAndADeletionCanBeCancelled() {
        TestUtil.signIn("13915000012");
        String childId = ProfileSteps.addChild("王小明");
        // The name screen is started directly with the extras the list would pass: childPosition
        // as the string "0", and the child's id.
        ChangeChildrenNameActivity name = host.start(new android.content.Intent(AppHost.app(), ChangeChildrenNameActivity_.class)
                .putExtra("childPosition", "0").putExtra("childId", childId));
        name.edttext_change_child_name.setText("");
        name.btn_change_child_name_confirm.performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        // Seventeen characters, beyond the 2 to 10 the toast names; the empty case above gets a
        // separate message.
        name.edttext_change_child_name.setText("一二三四五六七八九十一二三四五六七");
        name.btn_change_child_name_confirm.performClick();
        assertEquals("姓名格式不正确，请输入2-10个汉字或字母", ShadowToast.getTextOfLatestToast());

        ChildInfoActivity info = host.start(new android.content.Intent(AppHost.app(), ChildInfoActivity_.class)
                .putExtra("childPosition", "0").putExtra("childId", childId));
        info.mBtnDeleteChild.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper runs for a while after the cancel, so a late finish or delete would be caught
        // by the checks that follow.
        host.run(300);
        assertFalse(info.isFinishing());
        assertTrue(TestUtil.store().findJson("children", "_id", childId).contains("王小明"));
    }

    /**
     * The row view is built from the adapter, so click handlers that read the clicked view get a
     * real one; the position doubles as the row id.
     */
    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
