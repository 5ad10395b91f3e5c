package com.dravevex.guardian.tools;

import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.request.ReqProfileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The signed-in user as sign-in keeps it and sign-out (settings, a new version) clears it. */
@RunWith(GuardianTestRunner.class)
public class UserInfoUtilsTest {

    @Test
    public void signingOutClearsTheUserEverywhereItIsRead() throws Exception {
        String id = TestUtil.signIn("13904000003");
        assertEquals(id, UserInfoUtils.getUserInfo().get_id());
        assertTrue(SPUtils.isLogined());
        assertEquals("家长0003", UserInfoUtils.getProfileInfo().getName());
        assertTrue(TestUtil.send(new ReqProfileInfo()).getBoolean("success"));

        // what SettingActivity and StartupActivity do on sign-out
        UserInfoUtils.clearUserInfo();
        UserInfoUtils.clearProfileInfo();
        assertFalse(UserInfoUtils.isLogined());
        assertFalse(SPUtils.isLogined());
        assertNull(UserInfoUtils.getProfileInfo());
        // requests no longer carry the token
        assertFalse(TestUtil.send(new ReqProfileInfo()).getBoolean("success"));
    }
}
