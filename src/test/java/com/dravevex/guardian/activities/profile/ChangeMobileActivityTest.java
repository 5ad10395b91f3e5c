/*
 * Tests moving an account to a new mobile through two screens. The first step requests a code for
 * the current mobile with the unbind_mobile purpose; the test waits for it without any tap.
 * Confirming that code opens the second step, which requests a bind_mobile code for the new
 * number. Results flow back from the second step to the first and then to the account screen,
 * which then shows the new mobile. The other test checks the length rule and a mobile taken by
 * another account.
 */
package com.dravevex.guardian.activities.profile;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class ChangeMobileActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void iMoveMyAccountToANewMobileInTwoSteps() {
        String id = TestUtil.signIn("13914000031");
        AccountInfoActivity account = host.start(AccountInfoActivity_.class);
        // Position 1 of the security list opens the first step; the view passed is null.
        account.lvi_account_info_list_security.performItemClick(null, 1, 0);
        ChangeMobileFirstStepActivity first = (ChangeMobileFirstStepActivity) host.next();
        TestUtil.waitFor(() -> TestUtil.store().sentCode("13914000031", "unbind_mobile") != null);
        first.edtTxt_profile_change_mobile_first_step_v_code.setText(TestUtil.store().sentCode("13914000031", "unbind_mobile"));
        // The second step opens only once the unbind code is confirmed.
        first.btn_mobile_change_next.performClick();

        ChangeMobileSecondActivity second = (ChangeMobileSecondActivity) host.next();
        second.edtTxt_profile_change_mobile_second_step_mobile.setText("13914000032");
        second.btn_mobile_change_v_code.performClick();
        TestUtil.waitFor(() -> TestUtil.store().sentCode("13914000032", "bind_mobile") != null);
        second.edtTxt_profile_change_mobile_second_step_v_code.setText(TestUtil.store().sentCode("13914000032", "bind_mobile"));
        second.findViewById(R.id.frag_profile_change_mobile_second_step_confirm).performClick();
        TestUtil.waitFor(second::isFinishing);
        assertEquals("换绑成功", ShadowToast.getTextOfLatestToast());

        // Handing the second step's result to the first makes the first finish too, so it can then
        // report back to the account screen.
        AppHost.returnResult(first, second);
        assertTrue(first.isFinishing());
        AppHost.returnResult(account, first);
        host.run(300);
        assertTrue(AppHost.texts(account).contains("13914000032"));
        assertEquals("13914000032", ProfileSteps.user(id).optString("mobile"));
        assertEquals("13914000032", UserInfoUtils.getProfileInfo().getMobile());
    }

    @Test
    public void aNewMobileMustHaveElevenDigitsAndBeFree() {
        String id = TestUtil.signIn("13914000033");
        // Signing in a second mobile creates the account that will own it; signing in the first
        // mobile again makes it current.
        TestUtil.signIn("13914000034");
        TestUtil.signIn("13914000033");
        ChangeMobileSecondActivity second = host.start(ChangeMobileSecondActivity_.class);
        // Ten digits are rejected before a code is requested.
        second.edtTxt_profile_change_mobile_second_step_mobile.setText("1391400003");
        second.btn_mobile_change_v_code.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        second.edtTxt_profile_change_mobile_second_step_mobile.setText("13914000034");
        second.btn_mobile_change_v_code.performClick();
        // A code is still sent for the mobile already in use; the clash is only reported on
        // confirm.
        TestUtil.waitFor(() -> TestUtil.store().sentCode("13914000034", "bind_mobile") != null);
        second.edtTxt_profile_change_mobile_second_step_v_code.setText(TestUtil.store().sentCode("13914000034", "bind_mobile"));
        second.findViewById(R.id.frag_profile_change_mobile_second_step_confirm).performClick();
        TestUtil.waitFor(() -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
        // The account keeps its old mobile after the refusal.
        assertEquals("13914000033", ProfileSteps.user(id).optString("mobile"));
    }
}
