/*
 * Collects two tickets for one activity by a direct request, then opens the registration list and
 * checks what its row shows. It then taps the first row to open the certificate screen. There it
 * checks the signed-in mobile and, for each ticket the store holds for this user, the ticket's
 * code.
 */
package com.dravevex.guardian.activities.profile;

import android.app.Activity;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.request.ReqActivityTicketCollect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My activity registrations and the ticket of one. */
@RunWith(GuardianTestRunner.class)
public class ActivityRegistrationListActivityTest {

    @Test
    public void myTicketsAreListedAndOneOpensItsCertificate() throws Exception {
        String userId = TestUtil.signIn("13912000011");
        ReqActivityTicketCollect collect = new ReqActivityTicketCollect();
        // A count of 2 is what appears in the row as the number of people.
        collect.setParams(new JSONObject().put("activityId", "activity-1").put("count", 2));
        assertTrue(TestUtil.send(collect).getBoolean("success"));

        AppHost host = new AppHost();
        Activity list = host.start(ActivityRegistrationListActivity_.class);
        ListView rows = list.findViewById(R.id.registration_list_view);
        // The adapter is set only once the list has loaded; run(100) then lets the rows be drawn.
        TestUtil.waitFor(() -> rows.getAdapter() != null);
        host.run(100);
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.contains("亲子绘本阅读会"));
        assertTrue(texts.contains("2人"));
        assertTrue(texts.contains("免费"));
        assertTrue(texts.contains("进行中"));

        // getChildAt(0) is the first drawn row, passed with position and id 0.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity certificate = host.next();
        TestUtil.waitFor(() -> AppHost.texts(certificate).contains("亲子绘本阅读会"));
        texts = AppHost.texts(certificate);
        assertTrue(texts.contains("13912000011"));
        // The store holds tickets of every user, so only those whose ownerId is this user are
        // matched against the certificate.
        JSONArray tickets = new JSONArray(TestUtil.store().allJson("tickets"));
        for (int i = 0; i < tickets.length(); i++) {
            if (userId.equals(tickets.getJSONObject(i).getString("ownerId"))) {
                assertTrue(texts.contains("凭证码：" + tickets.getJSONObject(i).getString("code")));
            }
        }
    }
}
