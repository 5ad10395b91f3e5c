/*
 * Checks a school's review list and the detail it opens. One user writes a review for school-4
 * through MyReputationListActivityTest.write. The list is then opened as a guest, where tapping
 * like leads to login, and again as another signed-in user. That user's like is stored and shown,
 * and a second like sent straight to ReqRatingRate still leaves the count at 1. Opening the detail
 * shows the like and stores one read. open() returns only after the list holds one review row with
 * its child views built.
 */
package com.dravevex.guardian.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.fragments.course.StudyWorld;
import com.dravevex.guardian.request.ReqRatingRate;
import com.dravevex.guardian.request.ReqReputationPost;
import com.dravevex.guardian.request.ReqReputationSearch;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class ReputationDetailListActivityTest {

    private final AppHost host = new AppHost();

    /** A school's reviews, a guest's like going to login, a user's like counted once, the detail. */
    @Test
    public void aSchoolsReviewsAreReadAndLiked() throws Exception {
        StudyWorld writer = StudyWorld.guardian("13916000021", "小雨");
        // write returns the new review's id, and the rating and read checks look that id up.
        String id = MyReputationListActivityTest.write(new ReqReputationPost(), "class-7", writer.join("class-7"), "字写得越来越工整", "[]");
        // Clearing the user info makes the next list open as a guest.
        UserInfoUtils.clearUserInfo();

        Activity guestList = open();
        ListView rows = (ListView) guestList.findViewById(R.id.list_reputation_detail);
        rows.getChildAt(0).findViewById(R.id.img_isgood).performClick();
        assertTrue(host.next() instanceof LoginActivity_);

        String reader = TestUtil.signIn("13916000022");
        Activity list = open();
        rows = (ListView) list.findViewById(R.id.list_reputation_detail);
        assertTrue(AppHost.texts(list).contains("字写得越来越工整"));
        assertTrue(AppHost.texts(list).contains("少儿硬笔书法  入班时间 " + StudyWorld.day(-30)));
        rows.getChildAt(0).findViewById(R.id.img_isgood).performClick();
        final Activity shown = list;
        // The list has to show the count "1" and the ratings collection has to hold a rating
        // naming the review.
        TestUtil.waitFor(() -> AppHost.texts(shown).contains("1") && TestUtil.store().allJson("ratings").contains(id));
        ReqRatingRate again = new ReqRatingRate();
        again.setType("like");
        again.setTargetId(id);
        again.setUserId(reader);
        // The repeated like succeeds, but the search below still counts one like, so a user's like
        // is counted once.
        assertTrue(TestUtil.send(again).getBoolean("success"));
        ReqReputationSearch search = new ReqReputationSearch();
        search.setSchoolId("school-4");
        JSONObject found = TestUtil.send(search).getJSONArray("result").getJSONObject(0);
        assertEquals(1, found.getJSONObject("rating").getInt("like"));
        // liked is true for the signed-in reader, whose like is already stored.
        assertTrue(found.getJSONObject("rating").getBoolean("liked"));

        rows.getChildAt(0).findViewById(R.id.ll_content_parent).performClick();
        final Activity detail = host.next();
        TestUtil.waitFor(() -> AppHost.texts(detail).contains("【最满意】字写得越来越工整"));
        assertEquals("1", StudyWorld.text(detail, R.id.txt_like));
        // Opening the detail raises the stored read count to 1.
        assertTrue(TestUtil.store().findJson("reputations", "_id", id).contains("\"reads\":1"));
    }

    private Activity open() {
        Activity list = host.start(new Intent(AppHost.app(), ReputationDetailListActivity_.class).putExtra("schoolId", "school-4"));
        final ListView rows = (ListView) list.findViewById(R.id.list_reputation_detail);
        // The list is waited on until it holds one review row.
        TestUtil.waitFor(() -> MyReputationListActivityTest.rows(rows) == 1);
        // populateItems builds the row views, so rows.getChildAt(0) is not null.
        shadowOf(rows).populateItems();
        return list;
    }
}
