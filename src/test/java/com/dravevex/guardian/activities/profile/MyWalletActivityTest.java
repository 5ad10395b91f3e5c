/*
 * Tests the wallet and coupon detail screens. A coupon is inserted into the store, then given away
 * through the WeChat share screen and collected by a second signed-in user; a guest who tries to
 * collect is sent to sign in. The coupon detail screen is built through a Robolectric controller
 * so pausing and resuming it can refresh its status. The two coupon helpers insert a coupon and
 * read one back by id.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class MyWalletActivityTest {

    private final AppHost host = new AppHost();

    @Before
    public void noWeChatAnswerYet() {
        // wxResp is a static field, so a response left by an earlier test would otherwise carry
        // into this one.
        WXEntryActivity.wxResp = null;
    }

    @Test
    public void iGiveACouponToAFriendWhoCollectsIt() throws Exception {
        String giver = TestUtil.signIn("13915000041");
        // The coupon starts as collected and owned by the giver, so the detail screen offers to
        // give it away.
        String couponId = coupon("BX2035100041", "\"status\":\"collected\",\"ownerId\":\"" + giver + "\"");
        MyWalletActivity wallet = host.start(MyWalletActivity_.class);
        host.run(500);
        assertTrue(AppHost.texts(wallet).contains("编码:BX2035100041"));

        wallet.mWalletList.performItemClick(null, 0, 0);
        // The detail screen is built through its controller so it can be paused and resumed after
        // the share screen.
        ActivityController<CouponDetailActivity_> detail = Robolectric.buildActivity(CouponDetailActivity_.class,
                shadowOf(AppHost.app()).getNextStartedActivity()).setup();
        TestUtil.waitFor(() -> "我要转赠".equals(detail.get().mBtnStatus.getText().toString()));
        detail.get().mBtnContainer.performClick();
        assertEquals(WXEntryActivity.class, host.next().getClass());
        // Returning from the share screen through pause and resume shows the coupon as
        // transferring, and the store shows the same.
        detail.pause().resume();
        TestUtil.waitFor(() -> "转让中".equals(detail.get().mBtnStatus.getText().toString()));
        assertEquals("transferring", coupon(couponId).getString("status"));
        detail.get().mBtnContainer.performClick();
        // A tap while the coupon is transferring starts no screen.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        String friend = TestUtil.signIn("13915000042");
        // The friend opens the same coupon by id, as a shared link would.
        CouponDetailActivity collect = host.start(new Intent(AppHost.app(), CouponDetailActivity_.class).putExtra("couponId", couponId));
        TestUtil.waitFor(() -> "立即领取".equals(collect.mBtnStatus.getText().toString()));
        assertTrue(AppHost.texts(collect).contains("转赠人: 家长0041"));
        collect.mBtnContainer.performClick();
        TestUtil.waitFor(() -> "领取成功，去我的钱包查看".equals(collect.mBtnStatus.getText().toString()));
        JSONObject given = coupon(couponId);
        assertEquals(friend, given.getString("ownerId"));
        assertEquals("collected", given.getString("status"));
        // Collecting moves ownership to the friend and marks the coupon's source as "others".
        assertEquals("others", given.getString("source"));
    }

    @Test
    public void aGuestMustSignInToCollectACoupon() throws Exception {
        // An issued coupon has no owner, and no sign-in precedes it in this test.
        String couponId = coupon("BX2035100043", "\"status\":\"issued\"");
        CouponDetailActivity collect = host.start(new Intent(AppHost.app(), CouponDetailActivity_.class).putExtra("couponId", couponId));
        TestUtil.waitFor(() -> "立即领取".equals(collect.mBtnStatus.getText().toString()));
        collect.mBtnContainer.performClick();
        // The collect tap must start the login screen.
        ProfileSteps.started(LoginActivity_.class);
        host.run(300);
        // The coupon is still unowned after the looper runs.
        assertFalse(coupon(couponId).has("ownerId"));
    }

    private static String coupon(String code, String holding) {
        // The holding text is spliced into the JSON as it stands, so it must be valid key-value
        // pairs without braces.
        return TestUtil.store().insertJson("coupons", "{\"code\":\"" + code + "\",\"value\":50," + holding
                + ",\"source\":\"default\",\"regionName\":\"无锡\",\"validUntil\":\"2035-12-31T15:59:59.000Z\"}");
    }

    private static JSONObject coupon(String id) throws Exception {
        // Reads a coupon back from the store by its id.
        return new JSONObject(TestUtil.store().findJson("coupons", "_id", id));
    }
}
