/*
 * Tests the list of the user's class reviews. A guardian is set up through StudyWorld; one draft
 * is saved with ReqReputationSave and one review posted with ReqReputationPost. The test finds
 * both rows by id, opens the draft in the editor and checks its fields, deletes the draft from its
 * row, and opens the remaining posted review's detail. The static helpers write, rows and row are
 * package-private so other tests can use them.
 */
package com.dravevex.guardian.activities.profile;

import android.app.Activity;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.fragments.course.StudyWorld;
import com.dravevex.guardian.request.ReqReputationPost;
import com.dravevex.guardian.request.ReqReputationSave;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class MyReputationListActivityTest {

    private final AppHost host = new AppHost();

    /** A draft opens in the editor and is deleted; a posted review opens its detail. */
    @Test
    public void myDraftsAndPostedReviewsAreListed() throws Exception {
        // world.join gives the student id for a term, which the review requests take.
        StudyWorld world = StudyWorld.guardian("13916000011", "小刚");
        // The draft has two aspects of one sub-aspect each; the editor shows them on its first and
        // second lines.
        String draftId = write(new ReqReputationSave(), "class-1", world.join("class-1"), "草稿里的最满意",
                "[{\"title\":\"教学效果\",\"comment\":\"兴趣浓厚\",\"aspects\":[{\"title\":\"进步情况\",\"comment\":\"会弹曲子\"}]},"
                + "{\"title\":\"师资水平\",\"comment\":\"耐心\",\"aspects\":[{\"title\":\"上课准时\",\"comment\":\"从不迟到\"}]}]");
        String postedId = write(new ReqReputationPost(), "class-5", world.join("class-5"), "发音纠正得很细", "[]");
        Activity mine = host.start(MyReputationListActivity_.class);
        final ListView list = (ListView) mine.findViewById(R.id.list_my_reputation);
        // rows returns -1 until an adapter is set, so the wait keeps polling instead of throwing.
        TestUtil.waitFor(() -> rows(list) == 2);
        // Rows are found by id because the test does not depend on their order.
        int draft = row(list, draftId);
        int posted = row(list, postedId);
        assertTrue(AppHost.texts(mine).contains("少儿钢琴启蒙班"));
        assertTrue(AppHost.texts(mine).contains("剑桥少儿英语"));

        shadowOf(list).performItemClick(draft);
        final Activity editor = host.next();
        assertEquals(draftId, editor.getIntent().getStringExtra("reputationId"));
        TestUtil.waitFor(() -> "草稿里的最满意".equals(StudyWorld.text(editor, R.id.edit_most_satisfaction)));
        assertEquals("少儿钢琴启蒙班", StudyWorld.text(editor, R.id.txt_class_name));
        assertEquals("兴趣浓厚", StudyWorld.text(editor, R.id.edit_reputation_line_one));
        assertEquals(Arrays.asList("进步情况", "会弹曲子"), AppHost.texts(editor.findViewById(R.id.ll_line_one_edit_with_head_parent)));
        assertEquals(Arrays.asList("上课准时", "从不迟到"), AppHost.texts(editor.findViewById(R.id.ll_line_two_edit_with_head_parent)));

        // populateItems lays out the list's child views so getChildAt can reach the draft's row;
        // this relies on child index and adapter position matching with the list at its top.
        shadowOf(list).populateItems();
        list.getChildAt(draft).findViewById(R.id.ll_delete_parent).performClick();
        TestUtil.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(TestUtil.store().findJson("reputations", "_id", draftId));
        // After the delete, the list reloads down to the posted review alone, which is then row 0.
        TestUtil.waitFor(() -> rows(list) == 1);

        shadowOf(list).performItemClick(0);
        final Activity detail = host.next();
        assertTrue(detail instanceof ReputationDetailActivity_);
        // The detail screen shows the summary after a "【最满意】" prefix.
        TestUtil.waitFor(() -> AppHost.texts(detail).contains("【最满意】发音纠正得很细"));
    }

    /**
     * Both request types take the same params; any request that is not a ReqReputationSave is cast
     * to ReqReputationPost.
     */
    static String write(com.dravevex.guardian.request.base.BaseRequestWithVolley request, String termId, String studentId,
                        String summary, String aspects) throws Exception {
        JSONObject params = new JSONObject().put("termId", termId).put("studentId", studentId).put("abstract", summary)
                .put("aspects", new JSONArray(aspects)).put("photos", new JSONArray());
        if (request instanceof ReqReputationSave) {
            ((ReqReputationSave) request).setParams(params);
        } else {
            ((ReqReputationPost) request).setParams(params);
        }
        // Returns the new review's id from the response's "result" field.
        return TestUtil.send(request).getString("result");
    }

    /** The rows a list shows, without its footers. */
    static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static int row(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // optString is used, so an item without _id is passed over instead of throwing.
            if (id.equals(((JSONObject) list.getAdapter().getItem(i)).optString("_id"))) {
                return i;
            }
        }
        throw new AssertionError("no row " + id);
    }
}
