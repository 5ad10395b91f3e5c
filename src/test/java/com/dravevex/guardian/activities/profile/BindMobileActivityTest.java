/*
 * Tests binding a mobile to an account created through WeChat sign-in, which starts without a
 * mobile. The helper signs in the way the app does after WeChat answers: it sends the sign-up
 * request, saves the returned user and the origin type, and reloads the profile. The main test
 * requests a code, reads it from the store and confirms. It then checks that the mobile reached
 * the store, the saved user info and the profile. The other test checks the input toasts.
 */
package com.dravevex.guardian.activities.profile;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.BindMobileHintActivity;
import com.dravevex.guardian.request.ReqUserOriginSignUp;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(GuardianTestRunner.class)
public class BindMobileActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void aWeChatUserBindsAMobile() throws Exception {
        String id = signInWithWeChat("wx-code-1415");
        BindMobileHintActivity hint = host.start(BindMobileHintActivity.class);
        // The bind screen is reached from the hint screen's button, not started directly.
        hint.findViewById(R.id.btn_bind_mobile).performClick();
        BindMobileActivity bind = (BindMobileActivity) host.next();

        bind.mMobileNumber.setText("13914000051");
        bind.mVcode.performClick();
        // The store records each sent code by mobile and purpose; bind_mobile is the purpose this
        // screen requests.
        TestUtil.waitFor(() -> TestUtil.store().sentCode("13914000051", "bind_mobile") != null);
        bind.mMobileVcode.setText(TestUtil.store().sentCode("13914000051", "bind_mobile"));
        bind.findViewById(R.id.btn_profile_bind_mobile_confirm).performClick();
        TestUtil.waitFor(bind::isFinishing);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13914000051", ProfileSteps.user(id).optString("mobile"));
        assertEquals("13914000051", UserInfoUtils.getUserInfo().getContact().getMobile());
        // The mobile must appear in all three places: the stored user, the saved user info and the
        // profile info.
        assertEquals("13914000051", UserInfoUtils.getProfileInfo().getMobile());
    }

    @Test
    public void theMobileAndCodeAreCheckedFirst() {
        signInWithWeChat("wx-code-1416");
        BindMobileActivity bind = host.start(BindMobileActivity_.class);
        bind.mVcode.performClick();
        // An empty mobile is rejected before any code request.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        bind.mMobileNumber.setText("139140000");
        bind.mVcode.performClick();
        // Nine digits fail the mobile format check.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        bind.findViewById(R.id.btn_profile_bind_mobile_confirm).performClick();
        // Confirming with an empty code field raises its own toast.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    /** Signs in as a WeChat user, as the app does after WeChat answers its sign-in request. */
    private static String signInWithWeChat(String code) {
        ReqUserOriginSignUp signUp = new ReqUserOriginSignUp();
        signUp.setOrigin(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN);
        signUp.setAppId("wx-app");
        signUp.setCode(code);
        signUp.setState("state");
        try {
            // The result object is the signed-in user; its _id is what the caller gets back.
            JSONObject user = TestUtil.send(signUp).getJSONObject("result");
            UserInfoUtils.saveUserInfoByJsonString(user.toString());
            SPUtils.saveOriginLoginType(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN);
            ProfileSteps.reloadProfile();
            return user.getString("_id");
        } catch (Exception e) {
            // Failures are rethrown as AssertionError so callers need no throws clause and the
            // test fails.
            throw new AssertionError(e);
        }
    }
}
