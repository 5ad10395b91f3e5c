/*
 * Covers the settings screen: sign-out, cache clearing, the service-line call and what a guest may
 * do. The sign-out test first opens the chat tab so that a group's members are cached locally,
 * then confirms sign-out. It checks that login state, profile, cached members and the chat
 * connection are cleared, that the login screen opens and that the chat tab shows its signed-out
 * message. Last, it puts the old user record back to show the server no longer accepts its token.
 * The cache test fills the image disk cache before opening the screen, so the size shown is not
 * zero.
 */
package com.dravevex.guardian.activities.setting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.request.ReqAppMetadata;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.UserInfoUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system services of 我的 › 系统服务. */
@RunWith(GuardianTestRunner.class)
public class SettingActivityTest {

    private final AppHost host = new AppHost();

    @After
    public void closeScreens() {
        host.closeAll();
    }

    @Test
    public void signingOutForgetsTheUserAndTheChatReloadsTheTabsAndOpensTheLogin() throws Exception {
        String userId = TestUtil.signIn("13919000001");
        // Seeds a group holding a teacher and this user, so the chat tab has a member to store
        // locally.
        TestUtil.store().insertJson("rtcGroups", "{\"name\":\"钢琴班\",\"tenantId\":\"school-1\",\"members\":[\"teacher-1\",\""
                + userId + "\"]}");
        UserInfoBean user = UserInfoUtils.getUserInfo();
        Activity main = host.start(MainActivity_.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        host.run(1000);
        assertNotNull(DBContext.getInstance().searcheGroupUserInfosById("teacher-1"));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        host.run(300);

        Activity setting = host.start(SettingActivity_.class);
        setting.findViewById(R.id.btn_setting_logout).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1000);

        assertFalse(UserInfoUtils.isLogined());
        assertNull(UserInfoUtils.getProfileInfo());
        assertNull(DBContext.getInstance().searcheGroupUserInfosById("teacher-1"));
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
                RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus());
        assertTrue(setting.isFinishing());
        assertTrue(host.next() instanceof LoginActivity_);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        host.run(300);
        assertTrue(AppHost.texts(main).contains("您还没有登录，登录后可以查看家校信息"));
        // the stand-in ended the token
        UserInfoUtils.saveUserInfo(user);
        // The refusal comes from the server, because the old record is back in local storage.
        assertEquals("请先登录", TestUtil.send(new ReqProfileInfo()).getJSONObject("error").getString("message"));
    }

    @Test
    public void theImageCacheIsClearedAndTheServiceLineIsCalled() {
        // App metadata is requested first; the call dialog below expects the service number it
        // carries.
        TestUtil.send(new ReqAppMetadata());
        try {
            // A 300 KB entry makes the reported cache size differ from 0.00M; any failure while
            // saving it is rethrown as a test failure.
            ImageUtils.initImageLoader(null, AppHost.app()).getDiskCache().save("http://images.example/big.png",
                    new ByteArrayInputStream(new byte[300 * 1024]), null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // CALL_PHONE is granted before the screen starts, so the confirmed call can start an
        // ACTION_CALL intent.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity setting = host.start(SettingActivity_.class);
        TextView size = (TextView) setting.findViewById(R.id.txt_setting_cache_size);
        assertNotEquals("0.00M", size.getText().toString());

        setting.findViewById(R.id.rl_setting_info_clear_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short looper run lets the size text update after the confirmation.
        host.run(100);
        assertEquals("0.00M", size.getText().toString());

        ((ListView) setting.findViewById(R.id.lVi_setting_info)).performItemClick(null, 1, 0);
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("400-800-1234", shadowOf(call).getMessage().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        // The dial intent is read from the application's shadow, which records every activity that
        // has been started.
        Intent dial = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
    }

    @Test
    public void aGuestCannotSendFeedbackOrSignOutButReadsAboutUs() {
        Activity setting = host.start(SettingActivity_.class);
        // With no signed-in user the sign-out button is not shown.
        assertFalse(setting.findViewById(R.id.btn_setting_logout).isShown());
        ListView rows = (ListView) setting.findViewById(R.id.lVi_setting_info);
        rows.performItemClick(null, 0, 0);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Row 0 is feedback: a guest gets a toast and no screen is started. Row 2 still opens the
        // about screen.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        rows.performItemClick(null, 2, 0);
        assertTrue(host.next() instanceof AboutUsActivity_);
    }
}
