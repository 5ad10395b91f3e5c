/*
 * Tests two third-party login ways on the login screen, reading the outcome from the store and the
 * saved profile. The WeChat test logs in twice, through a new screen each time, and checks that
 * only one user record holds the open id. The QQ test first removes the active network to get a
 * refusal, then restores it and logs in.
 */
package com.dravevex.guardian.activities.city.school;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class OtherLoginWayActivityTest {

    @Test
    public void oneClickWeChatLoginFindsTheSameAccountEachTime() {
        for (int time = 0; time < 2; time++) {
            // A new controller on each round, so each login starts from a new screen.
            ActivityController<OtherLoginWayActivity_> controller = Robolectric.buildActivity(OtherLoginWayActivity_.class).setup();
            OtherLoginWayActivity_ way = controller.get();
            way.findViewById(R.id.btn_one_click_login).performClick();
            // Pausing, then resuming after the WeChat entry screen has started, plays out leaving
            // for it and coming back; the screen is expected to finish after the resume.
            controller.pause();
            assertTrue(new AppHost().next() instanceof WXEntryActivity);
            controller.resume();
            TestUtil.waitFor(() -> way.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(way).getResultCode());
        }
        // split gives one more piece than there are matches, so 2 means the open id appears once
        // across all users: the second login found the first account.
        assertEquals(2, TestUtil.store().allJson("users").split("wx-openid-1001").length);
        assertEquals("weixin", SPUtils.getOriginLoginType());
        assertEquals("微信用户1001", UserInfoUtils.getProfileInfo().getName());
    }

    @Test
    public void qqLoginNeedsTheNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        AppHost host = new AppHost();
        OtherLoginWayActivity_ way = host.start(OtherLoginWayActivity_.class);
        // Keeps the current network so it can be restored below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the QQ tap must be refused with 网络不可用.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        way.findViewById(R.id.ll_one_click_login_qq).performClick();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        // Gives any pending login time to run, to show the screen stays open.
        host.run(300);
        assertFalse(way.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        way.findViewById(R.id.ll_one_click_login_qq).performClick();
        TestUtil.waitFor(() -> way.isFinishing());
        assertEquals("qq", SPUtils.getOriginLoginType());
        assertEquals("QQ用户1001", UserInfoUtils.getProfileInfo().getName());
    }
}
