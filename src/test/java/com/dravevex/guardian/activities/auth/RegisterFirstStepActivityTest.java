/*
 * Tests the three-step registration flow from the login screen. RegisterFirstStepActivity_ takes a
 * mobile and the image captcha, RegisterSecondStepActivity_ takes the code the store records as
 * sent for "sign_up", and RegisterThirdStepActivity_ takes a password typed twice. AppHost starts
 * each next screen and hands results back down the chain. The TestUtil store supplies captchas and
 * sent codes and holds the created user. Helpers type text key by key and find the latest
 * CommonDialog; captcha reading and user seeding come from LoginActivityTest.
 */
package com.dravevex.guardian.activities.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.dialog.CommonDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class RegisterFirstStepActivityTest {

    @Test
    public void registersInThreeSteps() throws Exception {
        AppHost host = new AppHost();
        LoginActivity_ login = host.start(LoginActivity_.class);
        // The register button opens the first step, which host.next() returns.
        login.ll_login_ab_register_btn.performClick();
        RegisterFirstStepActivity_ first = (RegisterFirstStepActivity_) host.next();
        RegisterSecondStepActivity_ second = toSecondStep(host, first, "13908000011");
        assertEquals("13908000011", second.txt_register_second_step_register_phone.getText().toString());
        // The SMS code is sent asynchronously, so the test waits until the store has recorded it.
        TestUtil.waitFor(() -> TestUtil.store().sentCode("13908000011", "sign_up") != null);
        // Next stays disabled until a code is typed.
        assertFalse(second.mBtnNext.isEnabled());
        second.edtTxt_register_second_step_v_code.setText(TestUtil.store().sentCode("13908000011", "sign_up"));
        assertTrue(second.mBtnNext.isEnabled());
        second.mBtnNext.performClick();

        RegisterThirdStepActivity_ third = (RegisterThirdStepActivity_) host.next();
        type(third.edtTxt_register_third_step_input, "secret12");
        // The confirmation "secret" differs from "secret12", yet the button is enabled; the
        // mismatch is caught on click with a dialog.
        type(third.edtTxt_register_third_step_input_confirm, "secret");
        assertTrue(third.btn_register_complete.isEnabled());
        third.btn_register_complete.performClick();
        assertEquals(third.getString(R.string.register_third_step_dialog_msg), dialogMessage());
        // After the dialog is dismissed, appending "12" makes the confirmation "secret12", which
        // matches.
        commonDialog().findViewById(R.id.btn_right).performClick();
        type(third.edtTxt_register_third_step_input_confirm, "12");
        third.btn_register_complete.performClick();
        TestUtil.waitFor(() -> third.isFinishing());

        // Results go back one screen at a time, from third to first and then to login; the login
        // screen finishes with RESULT_OK only at the end of this chain.
        AppHost.returnResult(second, third);
        AppHost.returnResult(first, second);
        AppHost.returnResult(login, first);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        JSONObject user = new JSONObject(TestUtil.store().findJson("users", "mobile", "13908000011"));
        // The password is stored exactly as typed.
        assertEquals("secret12", user.getString("password"));
        assertEquals(user.getString("_id"), UserInfoUtils.getUserInfo().get_id());
        assertEquals("13908000011", UserInfoUtils.getProfileInfo().getMobile());
        // The login screen here was started with no tabIndex extra, and the stored tab index ends
        // at 0.
        assertEquals(0, UserInfoUtils.getTabIndex());
        // After a successful sign-up, no code is recorded as sent for this mobile.
        assertNull(TestUtil.store().sentCode("13908000011", "sign_up"));
    }

    @Test
    public void refusesAMobileInUseAWrongCaptchaAndAWrongCode() throws Exception {
        LoginActivityTest.addUser("13908000012", "pass1234");
        AppHost host = new AppHost();
        RegisterFirstStepActivity_ first = host.start(RegisterFirstStepActivity_.class);
        host.run(300);
        type(first.edtTxt_register_first_step_phone_number, "13908000012");
        // A mobile with no captcha typed leaves next disabled.
        assertFalse(first.btn_register_first_step_next.isEnabled());
        first.et_register_v_code_input.setText(LoginActivityTest.latestCaptchaCode());
        first.btn_register_first_step_next.performClick();
        // The in-use check is made by request, so the test waits for its dialog.
        TestUtil.waitFor(() -> commonDialog() != null);
        assertEquals(first.getString(R.string.register_first_step_dialog_msg), dialogMessage());

        // Cleared first, because type appends to whatever the field holds.
        first.edtTxt_register_first_step_phone_number.setText("");
        type(first.edtTxt_register_first_step_phone_number, "13908000013");
        // Always a wrong captcha: "4321" when the real code is "1234", otherwise "1234".
        first.et_register_v_code_input.setText(LoginActivityTest.latestCaptchaCode().equals("1234") ? "4321" : "1234");
        first.btn_register_first_step_next.performClick();
        TestUtil.waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        host.run(300);

        // a wrong code, then the voice code, which replaces the SMS one
        RegisterSecondStepActivity_ second = toSecondStep(host, first, "13908000013");
        TestUtil.waitFor(() -> TestUtil.store().sentCode("13908000013", "sign_up") != null);
        // The SMS code is kept so it can be shown to differ from the voice code.
        String smsCode = TestUtil.store().sentCode("13908000013", "sign_up");
        second.edtTxt_register_second_step_v_code.setText("000000");
        second.mBtnNext.performClick();
        TestUtil.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        second.findViewById(R.id.btn_register_second_step_reacquire_v_code_voice).performClick();
        TestUtil.waitFor(() -> second.mLlMobileVerifyCalling.isShown());
        // After the voice call starts, the store's current code for the mobile is the voice one.
        String voiceCode = TestUtil.store().sentCode("13908000013", "sign_up");
        assertFalse(voiceCode.equals(smsCode));
        second.edtTxt_register_second_step_v_code.setText(voiceCode);
        second.mBtnNext.performClick();
        // The voice code is accepted in place of the SMS one.
        assertTrue(host.next() instanceof RegisterThirdStepActivity_);

        // coming back within the minute sends no new code: the countdown goes on
        RegisterSecondStepActivity_ again = toSecondStep(host, first, "13908000013");
        // Waits for the resend button to show a countdown such as "(…s)".
        TestUtil.waitFor(() -> again.btn_register_second_step_reacquire_v_code.getText().toString().endsWith("s)"));
        assertFalse(again.btn_register_second_step_reacquire_v_code.isEnabled());
        // The stored code is still the voice code, so reopening the step sent nothing new.
        assertEquals(voiceCode, TestUtil.store().sentCode("13908000013", "sign_up"));
    }

    /** A sign-up the server refuses closes its loading dialog, so the user can go on. */
    @Test
    public void aRefusedSignUpClosesItsLoadingDialog() {
        LoginActivityTest.addUser("13908000014", "pass1234");
        // Started directly with the phoneNumber and verifyCode extras, skipping the first two
        // steps; the mobile is already registered, so the server refuses.
        RegisterThirdStepActivity_ third = new AppHost().start(new Intent(AppHost.app(), RegisterThirdStepActivity_.class)
                .putExtra("phoneNumber", "13908000014").putExtra("verifyCode", "123456"));
        type(third.edtTxt_register_third_step_input, "secret12");
        type(third.edtTxt_register_third_step_input_confirm, "secret12");
        third.btn_register_complete.performClick();
        TestUtil.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the loading one, and it must be closed once the refusal arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types MOBILE and the captcha the first step shows, and goes on to the second step. */
    private static RegisterSecondStepActivity_ toSecondStep(AppHost host, RegisterFirstStepActivity_ first, String mobile) {
        // Gives the first step time to load its captcha before latestCaptchaCode is read.
        host.run(300);
        first.edtTxt_register_first_step_phone_number.setText("");
        type(first.edtTxt_register_first_step_phone_number, mobile);
        // The field groups the digits 3-4-4: "13908000011" becomes "139 0800 0011".
        assertEquals(mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7),
                first.edtTxt_register_first_step_phone_number.getText().toString());
        first.et_register_v_code_input.setText(LoginActivityTest.latestCaptchaCode());
        // Next is enabled only once both the mobile and the captcha are filled in.
        assertTrue(first.btn_register_first_step_next.isEnabled());
        first.btn_register_first_step_next.performClick();
        return (RegisterSecondStepActivity_) host.next();
    }

    /** Types TEXT key by key, as the screens' watchers expect. */
    static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // Each append is a separate edit, so a text watcher sees the text grow one character
            // at a time, as with key presses, instead of a single change from setText.
            field.append(String.valueOf(c));
        }
    }

    /** The latest CommonDialog shown, or null. */
    static CommonDialog commonDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog back, so the most recent CommonDialog wins when
        // there are several.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof CommonDialog) {
                return (CommonDialog) dialogs.get(i);
            }
        }
        // The null return lets waitFor poll until a dialog appears.
        return null;
    }

    static String dialogMessage() {
        // Only called once a CommonDialog is showing; with none, commonDialog() returns null and
        // this call fails.
        return ((TextView) commonDialog().findViewById(R.id.txt_message)).getText().toString();
    }
}
