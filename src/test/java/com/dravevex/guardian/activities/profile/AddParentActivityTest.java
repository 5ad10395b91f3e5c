/*
 * Covers inviting another guardian. In the manual flow, the test fills the confirm screen and
 * checks the stored guardian of the child. The confirm screen's checks on the name, the mobile's
 * length and form, and an already-added mobile are each tested. The older way screen's first
 * option stores a family invitation for the user's children and opens the WeChat entry screen. The
 * type helper feeds the mobile field one character at a time.
 */
package com.dravevex.guardian.activities.profile;

import android.widget.EditText;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static com.dravevex.guardian.activities.profile.ProfileSteps.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class AddParentActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void iAddTheMotherAsAnotherGuardian() throws Exception {
        TestUtil.signIn("13914000061");
        // addChild returns the new child's id, used later to find its record.
        String childId = ProfileSteps.addChild("王小明");
        AddParentActivity parents = host.start(AddParentActivity_.class);
        host.run(500);
        // The signed-in user's own mobile is already listed once the screen has loaded.
        assertTrue(AppHost.texts(parents).contains("13914000061"));

        parents.findViewById(R.id.ll_add_parent_ab_add_btn).performClick();
        choose("手动输入添加");
        AddParentConfirmActivity confirm = (AddParentConfirmActivity) host.next();
        confirm.edtTxt_profile_add_parent_confirm_parent_name.setText("李梅");
        // Typing key by key lets the field's text watchers see each change, as they would from a
        // keyboard.
        type(confirm.edtTxt_profile_add_parent_confirm_phone_number, "13914000062");
        confirm.findViewById(R.id.txt_add_parent_relationship_info).performClick();
        choose("母亲");
        confirm.btn_profile_add_parent_confirm.performClick();
        TestUtil.waitFor(confirm::isFinishing);
        assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());

        AppHost.returnResult(parents, confirm);
        host.run(500);
        assertTrue(AppHost.texts(parents).contains("13914000062"));
        // The first entry of the child's guardians array is expected to hold the invited mobile
        // and its role.
        JSONObject guardian = new JSONObject(TestUtil.store().findJson("children", "_id", childId))
                .getJSONArray("guardians").getJSONObject(0);
        assertEquals("13914000062", guardian.getString("mobile"));
        assertEquals("mother", guardian.getString("role"));
    }

    @Test
    public void theNameAndAFreeValidMobileAreNeeded() {
        TestUtil.signIn("13914000063");
        ProfileSteps.addChild("王小红");
        AddParentConfirmActivity confirm = host.start(AddParentConfirmActivity_.class);
        // With ten digits the confirm button stays disabled. Appending one more digit makes
        // eleven, and the tap then fails on the missing name first.
        type(confirm.edtTxt_profile_add_parent_confirm_phone_number, "1391400006");
        assertFalse(confirm.btn_profile_add_parent_confirm.isEnabled());
        type(confirm.edtTxt_profile_add_parent_confirm_phone_number, "4");
        confirm.btn_profile_add_parent_confirm.performClick();
        assertEquals("请输入家长姓名", ShadowToast.getTextOfLatestToast());

        confirm.edtTxt_profile_add_parent_confirm_parent_name.setText("李梅");
        // The clear button empties the field so the next typing starts from nothing.
        confirm.imgView_add_parent_phone_clear.performClick();
        // Eleven digits that do not start with 1 are rejected as not a mobile number.
        type(confirm.edtTxt_profile_add_parent_confirm_phone_number, "23914000064");
        confirm.btn_profile_add_parent_confirm.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        confirm.imgView_add_parent_phone_clear.performClick();
        // The user's own mobile already belongs to a guardian, so the server answers that this
        // parent is already added and the screen stays open.
        type(confirm.edtTxt_profile_add_parent_confirm_phone_number, "13914000063");
        confirm.btn_profile_add_parent_confirm.performClick();
        TestUtil.waitFor(() -> "该家长已添加".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void theOldWayInvitesThroughWeChatForAllMyChildren() throws Exception {
        String id = TestUtil.signIn("13914000065");
        String childId = ProfileSteps.addChild("王小刚");
        AddParentWayChooseActivity way = host.start(AddParentWayChooseActivity_.class);
        // Position 0 is tapped with no view. The invitation is written asynchronously, hence the
        // wait on the store.
        way.lVi_profile_add_parent_way_choose_list.performItemClick(null, 0, 0);
        TestUtil.waitFor(() -> TestUtil.store().findJson("invitations", "inviterId", id) != null);
        JSONObject invitation = new JSONObject(TestUtil.store().findJson("invitations", "inviterId", id));
        assertEquals("family", invitation.getString("type"));
        // targetId is an array of child ids; here it holds the one child added.
        assertEquals(childId, invitation.getJSONArray("targetId").getString(0));
        // The next screen is compared by class name string.
        assertEquals("com.dravevex.guardian.wxapi.WXEntryActivity", host.next().getClass().getName());
    }

    @Test
    public void aParentWithoutChildrenCanStillInviteThroughWeChat() {
        TestUtil.signIn("13914000066");
        AddParentWayChooseActivity way = host.start(AddParentWayChooseActivity_.class);
        way.lVi_profile_add_parent_way_choose_list.performItemClick(null, 0, 0);
        assertEquals("com.dravevex.guardian.wxapi.WXEntryActivity", host.next().getClass().getName());
    }

    /** Types TEXT key by key, as the keyboard does. */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }
}
