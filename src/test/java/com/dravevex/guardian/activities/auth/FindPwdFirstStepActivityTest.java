package com.dravevex.guardian.activities.auth;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static com.dravevex.guardian.activities.auth.RegisterFirstStepActivityTest.commonDialog;
import static com.dravevex.guardian.activities.auth.RegisterFirstStepActivityTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class FindPwdFirstStepActivityTest {

    @Test
    public void resetsAForgottenPassword() {
        LoginActivityTest.addUser("13908000021", "oldpass1");
        AppHost host = new AppHost();
        LoginActivity_ login = host.start(LoginActivity_.class);
        login.txt_login_retrieve_password.performClick();
        FindPwdFirstStepActivity_ first = (FindPwdFirstStepActivity_) host.next();
        FindPwdSecondStepActivity_ second = toSecondStep(host, first, "13908000021");
        assertEquals("13908000021", second.txt_reset_password_second_step_mobile_number.getText().toString());
        TestUtil.waitFor(() -> TestUtil.store().sentCode("13908000021", "change_password") != null);
        second.edtTxt_reset_password_v_code.setText(TestUtil.store().sentCode("13908000021", "change_password"));
        second.edtTxt_reset_pwd_input.setText("newpass1");
        second.edtTxt_reset_pwd_input_confirm.setText("newpass1");
        second.btn_reset_pwd_confirm.performClick();
        TestUtil.waitFor(() -> commonDialog() != null);
        assertEquals(second.getString(R.string.find_password_second_step_dialog_msg), dialogMessage());
        commonDialog().findViewById(R.id.btn_right).performClick();
        // Results are not delivered on their own here, so each finished screen's result is passed
        // back in reverse order, second to first and then first to login, which finishes login.
        AppHost.returnResult(first, second);
        AppHost.returnResult(login, first);
        assertTrue(login.isFinishing());

        // a new login screen: the old password fails, the new one works
        LoginActivity_ again = (LoginActivity_) host.next();
        again.edtTxt_login_phone_number.setText("13908000021");
        again.edtTxt_login_password.setText("oldpass1");
        again.btn_login.performClick();
        TestUtil.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the failed attempt's request and toast settle before the second attempt.
        host.run(300);
        again.edtTxt_login_password.setText("newpass1");
        again.btn_login.performClick();
        TestUtil.waitFor(() -> again.isFinishing());
        assertEquals("13908000021", UserInfoUtils.getProfileInfo().getMobile());
    }

    @Test
    public void checksEachStep() {
        LoginActivityTest.addUser("13908000022", "oldpass1");
        AppHost host = new AppHost();
        FindPwdFirstStepActivity_ first = host.start(FindPwdFirstStepActivity_.class);
        // Lets the screen's start-up requests finish before any input, as toSecondStep also does.
        host.run(300);
        first.btn_retrieve_password_next.performClick();
        assertEquals(first.getString(R.string.find_password_first_step_msg_phone_empty), ShadowToast.getTextOfLatestToast());
        first.edtTxt_retrieve_password_phone_number.setText("13908000029");
        first.btn_retrieve_password_next.performClick();
        assertEquals(first.getString(R.string.find_password_first_step_msg_captcha_empty), ShadowToast.getTextOfLatestToast());
        // A ten-digit number fails the local phone check, which comes after the empty checks, even
        // with a valid captcha.
        first.edtTxt_retrieve_password_phone_number.setText("1390800002");
        first.edtTxt_retrieve_pwd_v_code_input.setText(LoginActivityTest.latestCaptchaCode());
        first.btn_retrieve_password_next.performClick();
        assertEquals(first.getString(R.string.find_password_first_step_msg_phone_error), ShadowToast.getTextOfLatestToast());
        first.edtTxt_retrieve_password_phone_number.setText("13908000029");
        first.btn_retrieve_password_next.performClick();
        TestUtil.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        first.edtTxt_retrieve_password_phone_number.setText("13908000022");
        // Picks whichever of two fixed codes differs from the current captcha, so the entry is
        // always wrong.
        first.edtTxt_retrieve_pwd_v_code_input.setText(LoginActivityTest.latestCaptchaCode().equals("1234") ? "4321" : "1234");
        first.btn_retrieve_password_next.performClick();
        TestUtil.waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        FindPwdSecondStepActivity_ second = toSecondStep(host, first, "13908000022");
        TestUtil.waitFor(() -> TestUtil.store().sentCode("13908000022", "change_password") != null);
        second.btn_reset_pwd_confirm.performClick();
        // The second step's checks run locally in a fixed order (empty passwords, mismatch, then
        // empty code), so these assertions need no wait.
        assertEquals(second.getString(R.string.find_password_second_step_input_null_toast_txt), ShadowToast.getTextOfLatestToast());
        second.edtTxt_reset_pwd_input.setText("newpass2");
        second.edtTxt_reset_pwd_input_confirm.setText("newpass3");
        second.btn_reset_pwd_confirm.performClick();
        assertEquals(second.getString(R.string.find_password_second_step_input_not_same_toast_txt), ShadowToast.getTextOfLatestToast());
        second.edtTxt_reset_pwd_input_confirm.setText("newpass2");
        second.btn_reset_pwd_confirm.performClick();
        assertEquals(second.getString(R.string.find_password_second_step_v_code_null_toast_txt), ShadowToast.getTextOfLatestToast());
        second.edtTxt_reset_password_v_code.setText("000000");
        second.btn_reset_pwd_confirm.performClick();
        // the answer to the code request may come after this one, with its own toast
        TestUtil.waitFor(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(second.isFinishing());
        assertTrue(TestUtil.store().findJson("users", "mobile", "13908000022").contains("\"oldpass1\""));
    }

    /**
     * Expects a registered mobile and returns the step-two screen that a valid first step starts;
     * otherwise host.next fails after its ten seconds.
     */
    private static FindPwdSecondStepActivity_ toSecondStep(AppHost host, FindPwdFirstStepActivity_ first, String mobile) {
        host.run(300);
        first.edtTxt_retrieve_password_phone_number.setText(mobile);
        first.edtTxt_retrieve_pwd_v_code_input.setText(LoginActivityTest.latestCaptchaCode());
        first.btn_retrieve_password_next.performClick();
        return (FindPwdSecondStepActivity_) host.next();
    }
}
