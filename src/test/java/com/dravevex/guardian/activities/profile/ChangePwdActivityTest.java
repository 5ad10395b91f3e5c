/*
 * Tests changing the password from the account screen and two refusals, using a fill helper that
 * types the old password, the new one and its repeat before confirming. The change is checked
 * against the password stored for the user.
 */
package com.dravevex.guardian.activities.profile;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(GuardianTestRunner.class)
public class ChangePwdActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void iChangeMyPasswordFromMyAccount() {
        String id = TestUtil.signIn("13914000021");
        AccountInfoActivity account = host.start(AccountInfoActivity_.class);
        // Position 0 of the security list opens the password screen.
        account.lvi_account_info_list_security.performItemClick(null, 0, 0);
        ChangePwdActivity pwd = (ChangePwdActivity) host.next();
        // The old password is the one the signed-in account holds, as the other test's stored
        // value shows.
        fill(pwd, "secret", "better1", "better1");
        TestUtil.waitFor(pwd::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("better1", ProfileSteps.user(id).optString("password"));
    }

    @Test
    public void differingNewPasswordsAndAWrongOldOneChangeNothing() {
        String id = TestUtil.signIn("13914000022");
        ChangePwdActivity pwd = host.start(ChangePwdActivity_.class);
        fill(pwd, "secret", "better1", "better2");
        // The mismatch toast is asserted right away, with no wait, unlike the wrong-old-password
        // case below.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        fill(pwd, "wrong", "better1", "better1");
        TestUtil.waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());
        // After both refusals the stored password is still the starting one.
        assertEquals("secret", ProfileSteps.user(id).optString("password"));
    }

    /**
     * Sets the three fields in order and taps confirm; the result comes out as a toast or as the
     * screen finishing.
     */
    private static void fill(ChangePwdActivity pwd, String old, String fresh, String confirm) {
        pwd.edtTxt_old_pwd.setText(old);
        pwd.edttxt_new_pwd.setText(fresh);
        pwd.edttxt_new_pwd_comfirm.setText(confirm);
        pwd.btn_confirm.performClick();
    }
}
