/*
 * Tests the invitation screen. Invitations are seeded straight into the store: one to a number
 * that never signed in, one to a number that did, and one already expired. The test checks the
 * status texts, sends a reminder from the first row and checks the stored flag, then starts the
 * WeChat share.
 */
package com.dravevex.guardian.activities.profile;

import android.view.View;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class InviteActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void iSeeMyInviteesRemindOneAndShareMyLink() throws Exception {
        // Signing in as 13914000073 gives that number an account, so its invitation shows as
        // signed in; the last sign-in makes the inviter the current user again.
        String id = TestUtil.signIn("13914000071");
        TestUtil.signIn("13914000073");
        TestUtil.signIn("13914000071");
        // Two invitations are valid until 2035 and one ended in 2024, which must show as expired.
        String pending = invite(id, "13914000072", "2035-01-01T00:00:00.000Z");
        invite(id, "13914000073", "2035-01-01T00:00:00.000Z");
        invite(id, "13914000074", "2024-01-01T00:00:00.000Z");

        InviteActivity invite = host.start(InviteActivity_.class);
        host.run(500);
        List<String> texts = AppHost.texts(invite);
        assertTrue(texts.toString(), texts.contains("10") && texts.contains("未登录") && texts.contains("已登录")
                && texts.contains("已过期") && texts.contains("13914000072"));

        ListView list = invite.mListInvitation;
        // The first row must be the pending invitation to 13914000072, since the reminder flag is
        // then checked on that record.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.txt_hint_1).performClick();
        TestUtil.waitFor(() -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new JSONObject(TestUtil.store().findJson("invitations", "_id", pending)).getBoolean("reminded"));

        invite.findViewById(R.id.txt_btn_weixin).performClick();
        // The WeChat button starts WXEntryActivity, checked by class name.
        assertEquals("com.dravevex.guardian.wxapi.WXEntryActivity", host.next().getClass().getName());
    }

    /**
     * Inserts an invitation directly into the store and returns its id.
     */
    private static String invite(String inviterId, String mobile, String validUntil) {
        return TestUtil.store().insertJson("invitations", "{\"inviterId\":\"" + inviterId + "\",\"mobile\":\""
                + mobile + "\",\"validUntil\":\"" + validUntil + "\"}");
    }
}
