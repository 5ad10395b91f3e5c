/*
 * Checks the review screen: StudyWorld sets up a guardian whose child joined a class, and the
 * screen is started through the shared AppHost. In the first test a class is picked through
 * ReputationClassListActivity, the sections and labels are filled, and photos are added through
 * the image selector and trimmed in the preview. The test then lets the clock run until the draft
 * is stored, and posts it. The second test taps submit repeatedly, fixing each field the last
 * toast named, until the length dialog shows, then checks the cap on a custom label's name.
 * Results are read from the reputations collection in TestUtil.store() through review().
 */
package com.dravevex.guardian.activities.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.fragments.course.StudyWorld;
import com.dravevex.guardian.view.imgView.photoselector.ui.PhotoSpecialPreviewActivity;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class ReportReputationActivityTest {

    /**
     * LONG is 87 characters. The first test types it into three fields (261 characters); the
     * second test uses two of it plus "很好" (176), which stays under the 200 the screen asks for.
     */
    private static final String LONG = "孩子每周都盼着上课，老师讲得生动有趣，回家还会主动练习，半年下来进步非常明显，我们全家都很满意。"
            + "老师每节课后都会反馈孩子的表现，指出需要加强练习的地方，家长也知道该怎么配合。";

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    /** Pick the class, write the sections with a preset and a custom label, add a photo; the draft saves itself, then posts. */
    @Test
    public void aReviewIsWrittenSavedAsADraftAndPosted() throws Exception {
        StudyWorld world = StudyWorld.guardian("13916000001", "小明");
        // join returns the student id that the stored draft must reference.
        String studentId = world.join("class-2");
        // The camera and storage permissions are granted before the screen starts.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity report = host.start(ReportReputationActivity_.class);
        // The first line-one label appearing is the sign that the screen has loaded its labels;
        // the section title is only read after it.
        TestUtil.waitFor(() -> label(report, R.id.ll_line_one_label, 0) != null);
        assertEquals("教学效果", StudyWorld.text(report, R.id.txt_reputation_line_one_title));

        pickClass(report);
        assertEquals("少儿钢琴启蒙班", StudyWorld.text(report, R.id.txt_class_name));
        assertEquals("启明星艺术", StudyWorld.text(report, R.id.txt_school_name));
        assertEquals("小明", StudyWorld.text(report, R.id.txt_child_name));
        assertEquals(StudyWorld.day(-30), StudyWorld.text(report, R.id.txt_joined_time));

        type(report, R.id.edit_most_satisfaction, LONG);
        type(report, R.id.edit_reputation_line_one, LONG);
        type(report, R.id.edit_reputation_line_two, LONG);
        // Tapping the second preset label (index 1) adds an edit box whose head shows that label's
        // title.
        label(report, R.id.ll_line_one_label, 1).performClick();
        ViewGroup presetBox = box(report, R.id.ll_line_one_edit_with_head_parent, 0);
        assertEquals("进步情况", ((TextView) presetBox.findViewById(R.id.txt_edit_head_title)).getText().toString());
        ((EditText) presetBox.findViewById(R.id.edit_txt_content)).setText("能自己看谱弹完整的曲子");
        ViewGroup labels = (ViewGroup) report.findViewById(R.id.ll_line_two_label);
        // The last label in a line is the custom one, and its box has an editable title instead of
        // a fixed one.
        label(report, R.id.ll_line_two_label, labels.getChildCount() - 1).performClick();
        ViewGroup customBox = box(report, R.id.ll_line_two_edit_with_head_parent, 0);
        ((EditText) customBox.findViewById(R.id.txt_edit_head_title)).setText("上课准时");
        ((EditText) customBox.findViewById(R.id.edit_txt_content)).setText("每次都提前到教室准备");

        addPhoto(report, StudyWorld.photo("report.png"));
        addPhoto(report, StudyWorld.photo("report-2.png"));
        GridView photos = (GridView) report.findViewById(R.id.grid_reputation_photo);
        // Three cells means the two photos plus the add-photo tile.
        assertEquals(3, photos.getAdapter().getCount());
        // populateItems makes the grid build its child views, so getChildAt(0) is not null.
        shadowOf(photos).populateItems();
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Intent preview = shadowOf(report).getNextStartedActivity();
        assertEquals(PhotoSpecialPreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<?> shown = (ArrayList<?>) preview.getSerializableExtra("photos");
        assertEquals(2, shown.size());
        // the second photo is deleted in the preview, which hands back the one kept
        Bundle kept = new Bundle();
        kept.putSerializable("photos", new ArrayList<>(shown.subList(0, 1)));
        // The result holds only the first photo, so the grid drops to the kept photo plus the add
        // tile.
        shadowOf(report).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtras(kept));
        assertEquals(2, photos.getAdapter().getCount());

        // This moves the main looper's clock on by 61 seconds, after which the right-hand button
        // has to read as auto-saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(StudyWorld.text(report, R.id.txt_right_btn).endsWith("已自动保存"));
        // The stored draft has to settle at the single photo kept in the preview.
        TestUtil.waitFor(() -> review(world.userId) != null && review(world.userId).optJSONArray("photos").length() == 1);
        JSONObject draft = review(world.userId);
        assertEquals("draft", draft.getString("status"));
        assertEquals(studentId, draft.getString("studentId"));

        report.findViewById(R.id.btn_submit_reputation).performClick();
        TestUtil.waitFor(report::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject posted = review(world.userId);
        // Posting updates the draft's record rather than adding a new one: the ids match and the
        // status changes from draft to normal.
        assertEquals(draft.getString("_id"), posted.getString("_id"));
        assertEquals("normal", posted.getString("status"));
        // The most-satisfied text is stored as the abstract.
        assertEquals(LONG, posted.getString("abstract"));
        assertEquals(1, posted.getJSONArray("photos").length());
        JSONArray aspects = posted.getJSONArray("aspects");
        assertEquals("教学效果", aspects.getJSONObject(0).getString("title"));
        assertEquals(LONG, aspects.getJSONObject(0).getString("comment"));
        // aspects[0] is the line-one section, holding the preset label's box as a nested aspect;
        // aspects[1] holds the custom label from line two.
        assertEquals("{\"title\":\"进步情况\",\"comment\":\"能自己看谱弹完整的曲子\"}",
                aspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(0).toString());
        assertEquals("{\"title\":\"上课准时\",\"comment\":\"每次都提前到教室准备\"}",
                aspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(0).toString());
    }

    /** The review's checks, in the order the screen makes them. */
    @Test
    public void postingChecksTheClassTheSummaryTheRequiredSectionsAndTheLength() {
        StudyWorld world = StudyWorld.guardian("13916000002", "小红");
        world.join("class-3");
        final Activity report = host.start(ReportReputationActivity_.class);
        TestUtil.waitFor(() -> label(report, R.id.ll_line_one_label, 0) != null);
        View submit = report.findViewById(R.id.btn_submit_reputation);

        // With nothing filled in, the first check is for the class.
        submit.performClick();
        assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());
        pickClass(report);
        submit.performClick();
        assertEquals("请填写最满意", ShadowToast.getTextOfLatestToast());
        type(report, R.id.edit_most_satisfaction, LONG);
        submit.performClick();
        assertEquals("请填写教学效果", ShadowToast.getTextOfLatestToast());
        type(report, R.id.edit_reputation_line_one, LONG);
        submit.performClick();
        assertEquals("请填写师资水平", ShadowToast.getTextOfLatestToast());
        type(report, R.id.edit_reputation_line_two, "很好");
        submit.performClick();
        // All the required fields are filled, but the total is still 87 + 87 + 2 = 176, so a
        // dialog asks for more than 200.
        AlertDialog tooShort = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要超过200字哦", shadowOf(tooShort).getMessage().toString());
        // The counter adds up the three text fields, here twice LONG plus the two characters of
        // 很好.
        assertEquals(String.valueOf(LONG.length() * 2 + 2), StudyWorld.text(report, R.id.txt_edited_count));

        // a custom label's name holds at most 10 characters
        ViewGroup labels = (ViewGroup) report.findViewById(R.id.ll_line_third_label);
        // The last label of line three is the custom one, whose box title takes a name.
        label(report, R.id.ll_line_third_label, labels.getChildCount() - 1).performClick();
        EditText name = (EditText) box(report, R.id.ll_line_third_edit_with_head_parent, 0).findViewById(R.id.txt_edit_head_title);
        assertEquals("自定义内容名(2-10字)", name.getHint().toString());
        // Eleven characters are typed ("十一" is two), and only the first ten are kept.
        name.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", name.getText().toString());
        // None of the failed submits stored a review.
        assertEquals(null, review(world.userId));
    }

    /** Picks the first class of ReputationClassListActivity and hands the result back. */
    static void pickClass(Activity report) {
        report.findViewById(R.id.addreputationclass).performClick();
        // The helper is static and cannot reach the test's host field, so it makes its own AppHost
        // to get the class list screen.
        Activity classes = new AppHost().next();
        final ListView list = (ListView) classes.findViewById(R.id.list_reputation_class);
        // The first item is tapped only once the class list has rows.
        TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        // StudyWorld.returnResult hands the class list's result back to the report screen.
        StudyWorld.returnResult(classes, report);
        // The class info becoming visible confirms that the picked class reached the screen.
        TestUtil.waitFor(() -> label(report, R.id.ll_line_one_label, 0) != null
                && report.findViewById(R.id.ll_class_info).getVisibility() == View.VISIBLE);
    }

    /** Taps the add-photo tile, chooses the album and returns PATH as the image selector would. */
    static void addPhoto(Activity report, String path) {
        GridView grid = (GridView) report.findViewById(R.id.grid_reputation_photo);
        shadowOf(grid).populateItems();
        // The add tile is always the grid's last cell, so its position is the adapter count minus
        // one.
        grid.performItemClick(grid.getChildAt(grid.getAdapter().getCount() - 1), grid.getAdapter().getCount() - 1, 0);
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView options = (ListView) choice.findViewById(R.id.list);
        // Option 1 in the choice dialog is the album.
        shadowOf(options).performItemClick(1);
        Intent selector = shadowOf(report).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(path);
        // The selector's result carries the single path under EXTRA_RESULT, as the selector would
        // return it.
        shadowOf(report).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, picked));
    }

    /** The user's one review in the stand-in, or null. */
    static JSONObject review(String userId) {
        try {
            // findJson returns null when the user has no review, and then review also returns
            // null.
            return TestUtil.store().findJson("reputations", "creatorId", userId) == null ? null
                    : new JSONObject(TestUtil.store().findJson("reputations", "creatorId", userId));
        } catch (Exception e) {
            // Parse failures become AssertionError, so the tests and lambdas that call this need
            // not declare exceptions.
            throw new AssertionError(e);
        }
    }

    static View label(Activity activity, int parent, int index) {
        ViewGroup labels = (ViewGroup) activity.findViewById(parent);
        // Null while the parent has no child at index, which the waitFor calls use as "not loaded
        // yet"; otherwise the child's tappable content container.
        return labels.getChildCount() <= index ? null : labels.getChildAt(index).findViewById(R.id.ll_content_container);
    }

    private static ViewGroup box(Activity activity, int parent, int index) {
        // The box at index is the parent's child at that position, in the order the boxes were
        // added.
        return (ViewGroup) ((ViewGroup) activity.findViewById(parent)).getChildAt(index);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
