/*
 * Robolectric tests that drive the login screen through AppHost and the TestUtil store. Each test
 * seeds or reads the store's "users" and "captchas" collections, works the screen's fields and
 * buttons, then waits with TestUtil.waitFor for the asynchronous outcome: a toast or the screen
 * finishing. A login counts as done only when the screen returns RESULT_OK and UserInfoUtils and
 * SPUtils hold the signed-in user. The package-level helpers addUser, latestCaptchaCode and
 * captchas are shared with the registration tests.
 */
package com.dravevex.guardian.activities.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TabHost;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logsInWithMobileAndPassword() throws Exception {
        // addUser inserts only when no user with this mobile is stored yet, so calling it twice
        // still leaves one record.
        addUser("13908000001", "pass1234");
        final List<String> reloaded = new ArrayList<>();
        // Gathers every tab id carried by a tab-reload broadcast, so they can be compared with the
        // screen's tab_ids once the login has finished.
        BroadcastReceiver tabs = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloaded.addAll(Arrays.asList(intent.getStringArrayExtra(AppConstant.BROADCAST_TAB_RELOAD_PARAM_KEY)));
            }
        };
        // Registered before any screen starts, so the broadcast sent after a successful login is
        // caught.
        LocalBroadcastManager.getInstance(AppHost.app()).registerReceiver(tabs, new IntentFilter(AppConstant.BROADCAST_TAB_RELOAD_ACTION));
        AppHost host = new AppHost();
        // as a new user: the guest view of 家校 first, then 我的
        TabHost tabHost = host.start(MainActivity_.class).findViewById(android.R.id.tabhost);
        // host.run after each tab switch lets the tab's views finish their queued work before the
        // next step.
        tabHost.setCurrentTab(2);
        host.run(300);
        tabHost.setCurrentTab(3);
        host.run(300);
        // The tabIndex extra of 3 is what UserInfoUtils.getTabIndex() is later expected to return,
        // so the screen keeps the index it was started with.
        LoginActivity_ login = host.start(new Intent(AppHost.app(), LoginActivity_.class).putExtra("tabIndex", 3));
        host.run(300);
        // A fresh screen with no failed attempts keeps the image captcha row hidden.
        assertEquals(View.GONE, login.rl_login_v_code_container.getVisibility());
        login.edtTxt_login_phone_number.setText("13908000001");
        login.edtTxt_login_password.setText("pass1234");
        login.btn_login.performClick();
        // The login request completes asynchronously, so the test polls until the screen finishes
        // rather than asserting right after the click.
        TestUtil.waitFor(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(3, UserInfoUtils.getTabIndex());
        assertEquals("13908000001", UserInfoUtils.getProfileInfo().getMobile());
        // The user's stored _id is read back so it can be compared with the id UserInfoUtils
        // saved.
        String userId = new JSONObject(TestUtil.store().findJson("users", "mobile", "13908000001")).getString("_id");
        assertEquals(userId, UserInfoUtils.getUserInfo().get_id());
        // A mobile-and-password login opens no further screen; the WeChat test below expects a
        // bind-mobile screen at this point instead.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        // The short run delivers the queued local broadcast; the ids must then match tab_ids in
        // the same order.
        host.run(100);
        assertEquals(Arrays.asList(login.tab_ids), reloaded);
        LocalBroadcastManager.getInstance(AppHost.app()).unregisterReceiver(tabs);

        // the next login screen offers the same mobile
        LoginActivity_ again = host.start(LoginActivity_.class);
        // The last signed-in mobile is prefilled on the next login screen.
        assertEquals("13908000001", again.edtTxt_login_phone_number.getText().toString());
        host.closeAll();
    }

    @Test
    public void wrongPasswordsLeadToTheImageCaptcha() throws Exception {
        addUser("13908000002", "pass1234");
        AppHost host = new AppHost();
        LoginActivity_ login = host.start(LoginActivity_.class);
        host.run(300);
        login.edtTxt_login_phone_number.setText("13908000002");
        login.edtTxt_login_password.setText("wrong1");
        // Clicks until the captcha row appears; tries may only reach 0, 1 and 2 inside the loop,
        // so the captcha must show after at most three wrong passwords.
        for (int tries = 0; login.rl_login_v_code_container.getVisibility() != View.VISIBLE; tries++) {
            assertTrue(tries < 3);
            // The toast count is taken before each click because every attempt shows the same
            // text, and only a rise in the count proves a new toast came.
            int toasts = ShadowToast.shownToastCount();
            login.btn_login.performClick();
            TestUtil.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
            host.run(300);
        }

        // with the captcha image shown: it must be typed, and typed right
        assertEquals(68, ((BitmapDrawable) login.imgView_login_v_code.getDrawable()).getBitmap().getWidth());
        login.edtTxt_login_password.setText("pass1234");
        login.btn_login.performClick();
        // With no captcha typed, the screen warns at once and sends nothing, so the toast can be
        // checked right after the click.
        assertEquals(login.getString(R.string.login_input_v_code_toast), ShadowToast.getTextOfLatestToast());
        // The number of stored captchas before the wrong answer, used to wait for the new captcha
        // that replaces it.
        int captchas = captchas().length();
        // Always differs from the real code: if the latest is "1234" it types "4321", otherwise
        // "1234".
        login.edtTxt_login_v_code_input.setText(latestCaptchaCode().equals("1234") ? "4321" : "1234");
        login.btn_login.performClick();
        TestUtil.waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Until a new captcha is stored, latestCaptchaCode would still return the one already
        // used.
        TestUtil.waitFor(() -> captchas().length() > captchas);
        host.run(300);

        login.edtTxt_login_v_code_input.setText(latestCaptchaCode());
        login.btn_login.performClick();
        TestUtil.waitFor(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserInfoUtils.isLogined());
    }

    @Test
    public void checksTheInputBeforeSending() {
        AppHost host = new AppHost();
        LoginActivity_ login = host.start(LoginActivity_.class);
        login.btn_login.performClick();
        assertEquals(login.getString(R.string.login_input_username_toast), ShadowToast.getTextOfLatestToast());
        login.edtTxt_login_phone_number.setText("13908000003");
        // A password of spaces counts as empty.
        login.edtTxt_login_password.setText("   ");
        login.btn_login.performClick();
        assertEquals(login.getString(R.string.login_input_password_toast), ShadowToast.getTextOfLatestToast());
        // A number starting with 2 fails the phone-number check before any request is made.
        login.edtTxt_login_phone_number.setText("23908000003");
        login.edtTxt_login_password.setText("pass1234");
        login.btn_login.performClick();
        assertEquals(login.getString(R.string.login_input_right_phone_number_toast), ShadowToast.getTextOfLatestToast());
        host.run(300);
        // Exactly three toasts, one per check, and none from a server after the run, so nothing
        // was sent.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(UserInfoUtils.isLogined());
    }

    @Test
    public void logsInWithWeChatAndAsksToBindAMobile() throws Exception {
        // Built with a Robolectric controller rather than host.start, so the test can pause and
        // resume the screen around the WeChat screen it opens.
        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
        LoginActivity_ login = controller.get();
        AppHost host = new AppHost();
        login.findViewById(R.id.imgView_login_weixin).performClick();
        // Pausing, checking that WXEntryActivity was started, then resuming plays out leaving for
        // WeChat and coming back.
        controller.pause();
        assertTrue(host.next() instanceof WXEntryActivity);
        controller.resume();
        TestUtil.waitFor(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // After a WeChat login, the next screen started asks the user to bind a mobile.
        assertTrue(host.next() instanceof BindMobileHintActivity);

        // The store holds a user for this openId with origin "weixin", and that user is the one
        // now signed in.
        JSONObject user = new JSONObject(TestUtil.store().findJson("users", "openId", "wx-openid-1001"));
        assertEquals("weixin", user.getString("origin"));
        assertEquals(user.getString("_id"), UserInfoUtils.getUserInfo().get_id());
        assertEquals("微信用户1001", UserInfoUtils.getProfileInfo().getName());
        assertEquals("weixin", SPUtils.getOriginLoginType());
    }

    @Test
    public void logsInWithQqAndWeibo() throws Exception {
        AppHost host = new AppHost();
        LoginActivity_ login = host.start(LoginActivity_.class);
        login.findViewById(R.id.imgView_login_qq).performClick();
        TestUtil.waitFor(() -> login.isFinishing());
        assertEquals("qq", SPUtils.getOriginLoginType());
        assertEquals(UserInfoUtils.getUserInfo().get_id(),
                new JSONObject(TestUtil.store().findJson("users", "openId", "qq-openid-1001")).getString("_id"));

        // A fresh login screen, since the QQ one has finished.
        LoginActivity_ second = host.start(LoginActivity_.class);
        second.findViewById(R.id.imgView_login_weibo).performClick();
        TestUtil.waitFor(() -> second.isFinishing());
        assertEquals("weibo", SPUtils.getOriginLoginType());
        assertEquals("微博用户1001", UserInfoUtils.getProfileInfo().getName());
        // Split drops trailing empty strings, and the uid sits inside the JSON, so two parts mean
        // the uid occurs exactly once: one stored user for this Weibo account.
        assertEquals(2, TestUtil.store().allJson("users").split("wb-uid-1001").length);
    }

    static void addUser(String mobile, String password) {
        if (TestUtil.store().findJson("users", "mobile", mobile) == null) {
            TestUtil.store().insertJson("users", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}");
        }
    }

    /** The code of the captcha the stand-in made last (the one the screen shows). */
    static String latestCaptchaCode() {
        JSONArray captchas = captchas();
        // Needs at least one stored captcha; with none, the index is -1 and optJSONObject returns
        // null.
        return captchas.optJSONObject(captchas.length() - 1).optString("code");
    }

    static JSONArray captchas() {
        try {
            // Parses the whole "captchas" collection on each call, so the result is current even
            // inside a waitFor poll.
            return new JSONArray(TestUtil.store().allJson("captchas"));
        } catch (Exception e) {
            // Parse failures are rethrown unchecked, so callers such as the waitFor lambdas need
            // no throws clause.
            throw new AssertionError(e);
        }
    }
}
