/*
 * Drives the account-info screen under Robolectric against the test store. Each test signs in with
 * its own mobile and taps rows of the screen's two lists through the click helper. It picks up any
 * screen a tap opens with host.next() and, once that screen finishes, hands its result back with
 * AppHost.returnResult. The checks cover the user record from ProfileSteps.user and the texts the
 * screen shows. Name validation, the relation row's need for a child, and the profile name request
 * sent directly are covered as well.
 */
package com.dravevex.guardian.activities.profile;

import android.Manifest;
import android.widget.AdapterView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.request.ReqProfileChangeParentName;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dravevex.guardian.activities.profile.ProfileSteps.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class AccountInfoActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own host for
     * start() and next().
     */
    private final AppHost host = new AppHost();

    @Test
    public void myNameGenderAvatarAndSignatureAreStoredAndShown() throws Exception {
        String id = TestUtil.signIn("13914000011");
        // The permissions are granted up front because the avatar step below goes through picture
        // taking.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountInfoActivity account = host.start(AccountInfoActivity_.class);

        // Position 1 of the user-info list opens the name screen, as the cast on the next line
        // expects.
        click(account.lvi_account_info_list_user_info, 1);
        ChangeParentNameActivity name = (ChangeParentNameActivity) host.next();
        name.edttext_change_parent_name.setText("王建国");
        name.btn_change_parent_name_confirm.performClick();
        // The result is handed back only after the name screen has finished, so the account screen
        // receives it after the save has completed.
        TestUtil.waitFor(name::isFinishing);
        AppHost.returnResult(account, name);

        click(account.lvi_account_info_list_user_info, 2);
        // Position 2 is gender, and choose picks the option by its label. run(500) gives the
        // change time to reach the store and the screen.
        choose("女");
        host.run(500);

        click(account.lvi_account_info_list_user_info, 0);
        choose("从相册选择");
        ProfileSteps.takeAndCropPicture(account);
        // The upload completes asynchronously, so the test waits until the stored profile carries
        // a thumbnail before moving on.
        TestUtil.waitFor(() -> UserInfoUtils.getProfileInfo().getAvatarThumbnail() != null);

        // Position 2 of the security list, not the user-info list, opens the signature screen.
        click(account.lvi_account_info_list_security, 2);
        ChangeDescriptionActivity signature = (ChangeDescriptionActivity) host.next();
        signature.edttext_change_description.setText("学无止境");
        signature.btn_change_description_confirm.performClick();
        TestUtil.waitFor(signature::isFinishing);
        AppHost.returnResult(account, signature);
        host.run(500);

        JSONObject user = ProfileSteps.user(id);
        assertEquals("王建国", user.getString("name"));
        // Gender is stored as an English token while the screen shows the Chinese label, so both
        // forms are checked.
        assertEquals("female", user.getString("gender"));
        assertEquals("学无止境", user.getString("signature"));
        assertTrue(user.getString("avatarThumbnail").startsWith("/images/uploads-"));
        List<String> texts = AppHost.texts(account);
        // Passing texts.toString() as the message shows every text on screen if one is missing.
        assertTrue(texts.toString(), texts.contains("王建国") && texts.contains("女") && texts.contains("学无止境"));
    }

    @Test
    public void aNameMustHoldTwoToSixteenCharacters() {
        String id = TestUtil.signIn("13914000012");
        ChangeParentNameActivity name = host.start(ChangeParentNameActivity_.class);
        // Each pair is an input and the toast it must raise. The blank input counts as empty. One
        // character is too short. The last string has 17 characters, one over the limit of 16.
        String[][] cases = {{"  ", "姓名不能为空"}, {"王", "限2～16个字符以内"}, {"一二三四五六七八九十一二三四五六七", "限2～16个字符以内"}};
        for (String[] inputAndToast : cases) {
            name.edttext_change_parent_name.setText(inputAndToast[0]);
            name.btn_change_parent_name_confirm.performClick();
            assertEquals(inputAndToast[1], ShadowToast.getTextOfLatestToast());
        }
        host.run(300);
        assertFalse(name.isFinishing());
        // The stored name is still the account's starting name, which here ends in the last four
        // digits of the signed-in mobile.
        assertEquals("家长0012", ProfileSteps.user(id).optString("name"));
    }

    /** The profile's name request stores the new name, as the name screen's request does. */
    @Test
    public void theProfileNameRequestStoresTheName() throws Exception {
        // The request goes straight through TestUtil.send, with no screen involved.
        String id = TestUtil.signIn("13914000014");
        ReqProfileChangeParentName request = new ReqProfileChangeParentName();
        request.setName("李建华");
        assertTrue(TestUtil.send(request).getBoolean("success"));
        assertEquals("李建华", ProfileSteps.user(id).getString("name"));
    }

    @Test
    public void theRelationNeedsAChild() {
        String id = TestUtil.signIn("13914000013");
        AccountInfoActivity account = host.start(AccountInfoActivity_.class);
        // Position 3 is the relation row; with no child on the account it only raises a toast.
        click(account.lvi_account_info_list_user_info, 3);
        assertEquals("您还没有添加孩子，请先添加孩子", ShadowToast.getTextOfLatestToast());

        ProfileSteps.addChild("王小明");
        // The screen is started again after the child is added, so the new instance loads the
        // account with a child.
        account = host.start(AccountInfoActivity_.class);
        click(account.lvi_account_info_list_user_info, 3);
        choose("母亲");
        TestUtil.waitFor(() -> "关系修改成功".equals(ShadowToast.getTextOfLatestToast()));
        host.run(300);
        assertEquals("mother", ProfileSteps.user(id).optString("relation"));
        // The option chosen and the label shown differ: the screen shows a different word for the
        // same stored value.
        assertTrue(AppHost.texts(account).contains("妈妈"));
    }

    /**
     * Builds the row view from the adapter with no view to reuse, so no layout pass is needed. The
     * list's item-click listener gets that view, with the position used as both position and id.
     */
    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
