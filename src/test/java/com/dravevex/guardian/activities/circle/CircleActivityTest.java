/*
 * Tests the class-circle screens through AppHost, Robolectric shadows and the TestUtil store: the
 * circle list, AddCircleMessageActivity_ for new posts, and CircleImagePagerActivity for
 * previewing picked photos. Each test signs in and seeds the store's "rtcGroups" or "circlePosts"
 * collections. It then drives the screens by clicks, dialogs, popup menus and activity results it
 * forwards by hand. After host.run lets queued work finish, both the rendered texts and the stored
 * JSON are checked. The host is closed after each test.
 */
package com.dravevex.guardian.activities.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.view.FriendRefreshView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A class circle (a legacy screen), started by an intent with its ownerId as its callers would. */
@RunWith(GuardianTestRunner.class)
public class CircleActivityTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @After
    public void closeScreens() {
        // Closes every screen the test opened, so none carries over into the next test.
        host.closeAll();
    }

    /** Photos on the device, as the image picker returns them. */
    private static ArrayList<String> photos(int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Names repeat from photo0 on each call, so a later call overwrites the earlier files;
            // for example photos(5) rewrites photo0 to photo4.
            File file = new File(AppHost.app().getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes a real 40×30 JPEG, so the files decode as pictures.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Absolute paths, the form the screen receives in "select_result".
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private Activity openCircle(String ownerId) {
        Activity circle = host.start(new Intent(AppHost.app(), CircleActivity_.class).putExtra("ownerId", ownerId));
        // Gives the circle time to load its posts.
        host.run(1500);
        return circle;
    }

    /** Taps the "+" cell, picks 从相册选择 and returns the photos to the screen; returns the picker's request. */
    private Intent pickPhotos(Activity add, int count) throws Exception {
        GridView grid = (GridView) add.findViewById(R.id.gv_add_circle_img);
        // The last grid cell is the "+" cell that opens the source dialog.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Option 1 of that dialog is the album choice; it starts the picker for a result.
        options.performItemClick(null, 1, 0);
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        // The picked paths are handed back as the picker's result.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos(count)));
        // Returned so callers can read the max_select_count the screen asked for.
        return picker;
    }

    private static ListView posts(Activity circle) {
        return ((FriendRefreshView) circle.findViewById(R.id.lVi_circle_main)).getInnerListView();
    }

    /** The row of the post at POSITION of the circle's list (after its header). */
    private static View post(Activity circle, int position) {
        ListView list = posts(circle);
        // Converts a post index to a child index. For example, with one header, position 0 and
        // first visible 0, the result is child 1. Only rows on screen have children.
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    private static PopupWindow likeAndCommentMenu(View post) {
        post.findViewById(R.id.img_circle_reply_btn).performClick();
        // The reply button opens a popup, which is read back as the latest popup window.
        return shadowOf(AppHost.app()).getLatestPopupWindow();
    }

    @Test
    public void aPostWithPhotosIsLikedCommentedAndRemoved() throws Exception {
        String userId = TestUtil.signIn("13918000021");
        // The signed-in user is made a member of the new group.
        String groupId = TestUtil.store().insertJson("rtcGroups", "{\"name\":\"钢琴班\",\"tenantId\":\"school-1\",\"members\":[\""
                + userId + "\"]}");
        Activity circle = openCircle(groupId);
        circle.findViewById(R.id.ll_add_circle_msg_btn).performClick();
        // The add-post screen is started for a result, so it is opened from the recorded intent
        // and its result is later forwarded by hand.
        ShadowActivity.IntentForResult adding = shadowOf(circle).getNextStartedActivityForResult();
        Activity add = host.start(adding.intent);
        ((EditText) add.findViewById(R.id.edt_circle_message_input)).setText("第一次上课");
        pickPhotos(add, 2);
        add.findViewById(R.id.btn_add_circle_msg_confirm).performClick();
        // The longer run covers uploading both photos before the screen finishes.
        host.run(3000);
        assertTrue(add.isFinishing());
        // Forwards the add screen's result code to the circle, which then reloads its posts.
        shadowOf(circle).receiveResult(adding.intent, shadowOf(add).getResultCode(), null);
        host.run(1500);

        // The post is stored under the group's id with both images.
        JSONObject stored = new JSONObject(TestUtil.store().findJson("circlePosts", "ownerId", groupId));
        assertEquals("第一次上课", stored.getString("text"));
        assertEquals(2, stored.getJSONArray("images").length());
        View post = post(circle, 0);
        assertEquals("第一次上课", ((TextView) post.findViewById(R.id.txt_circle_user_content)).getText().toString());
        assertEquals(2, ((GridView) post.findViewById(R.id.gv_circle_user_photos)).getCount());

        likeAndCommentMenu(post).getContentView().findViewById(R.id.ll_course_evaluation_praise).performClick();
        host.run(1000);
        // A like shows a name line in the post's like row.
        assertTrue(AppHost.texts(circle).contains("icon 家长0021"));
        // The liked array holds exactly the signed-in user's id.
        assertEquals("[\"" + userId + "\"]", new JSONObject(TestUtil.store().findJson("circlePosts", "ownerId", groupId))
                .getJSONArray("liked").toString());

        likeAndCommentMenu(post).getContentView().findViewById(R.id.ll_course_evaluation_comment).performClick();
        ((EditText) circle.findViewById(R.id.edtTxt_circle_comment)).setText("谢谢老师");
        // the comment goes out as the send button is pressed down
        circle.findViewById(R.id.btn_circle_add_comment_send).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        host.run(1000);
        // The reply shows as "name:text" and is also stored.
        assertTrue(AppHost.texts(circle).contains("家长0021:谢谢老师"));
        assertTrue(TestUtil.store().allJson("circleReplies").contains("谢谢老师"));

        PopupWindow menu = likeAndCommentMenu(post);
        // On a post the user already likes, the menu's label reads "取消", and the same button
        // removes the like.
        assertEquals("取消", ((TextView) menu.getContentView().findViewById(R.id.txt_like)).getText().toString());
        menu.getContentView().findViewById(R.id.ll_course_evaluation_praise).performClick();
        host.run(1000);
        assertFalse(AppHost.texts(circle).contains("icon 家长0021"));
        assertEquals(0, new JSONObject(TestUtil.store().findJson("circlePosts", "ownerId", groupId)).getJSONArray("liked").length());

        ListView replies = (ListView) post.findViewById(R.id.lVi_circle_reply);
        // Clicking the user's own reply opens an options dialog; option 0 removes it from both the
        // screen and the store.
        replies.performItemClick(replies.getChildAt(0), 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        host.run(1000);
        assertFalse(AppHost.texts(circle).contains("家长0021:谢谢老师"));
        assertFalse(TestUtil.store().allJson("circleReplies").contains("谢谢老师"));

        post.findViewById(R.id.txt_circle_content_delete).performClick();
        // Removing a post needs confirmation in the dialog's right button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.run(1000);
        assertFalse(AppHost.texts(circle).contains("第一次上课"));
        // After removal, no post is stored for the group.
        assertEquals(null, TestUtil.store().findJson("circlePosts", "ownerId", groupId));
    }

    /** Photos that can't be read are left out; a post refused for that is sent once when tried again with text. */
    @Test
    public void unreadablePhotosAreLeftOutAndARefusedPostIsSentOnceWhenTriedAgain() throws Exception {
        TestUtil.signIn("13918000024");
        // a decoder that, as a device's, reads no picture from bytes that hold none
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A group with no members, which is still enough to post in.
        String groupId = TestUtil.store().insertJson("rtcGroups", "{\"name\":\"书法班\",\"tenantId\":\"school-1\",\"members\":[]}");
        Activity add = host.start(new Intent(AppHost.app(), AddCircleMessageActivity_.class).putExtra("ownerId", groupId));
        GridView grid = (GridView) add.findViewById(R.id.gv_add_circle_img);
        // With no photos picked yet, cell 0 is the "+" cell.
        grid.performItemClick(null, 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 0);
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        ArrayList<String> unreadable = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = new File(AppHost.app().getCacheDir(), "unreadable" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The files hold text bytes, not an image, so the stricter decoder above reads no
                // picture from them.
                out.write("no picture".getBytes("UTF-8"));
            }
            unreadable.add(file.getAbsolutePath());
        }
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", unreadable));

        add.findViewById(R.id.btn_add_circle_msg_confirm).performClick();
        // Both photos are dropped, so with no text the post counts as empty and is refused.
        TestUtil.waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) add.findViewById(R.id.edt_circle_message_input)).setText("临帖");
        add.findViewById(R.id.btn_add_circle_msg_confirm).performClick();
        // A second try with text is sent and closes the screen.
        TestUtil.waitFor(add::isFinishing);
        host.run(1000);
        String posts = TestUtil.store().allJson("circlePosts");
        // Split with limit -1 keeps trailing empty parts, so parts minus one counts the group's
        // posts; exactly one means the retry was not sent twice. The dump is the failure message.
        assertEquals(posts, 1, posts.split("\"ownerId\":\"" + groupId + "\"", -1).length - 1);
        // The stored post has no images, since the unreadable photos were left out.
        assertEquals(0, new JSONObject(TestUtil.store().findJson("circlePosts", "ownerId", groupId)).getJSONArray("images").length());
    }

    @Test
    public void upToNinePhotosArePickedAndOneIsDroppedInThePager() throws Exception {
        TestUtil.signIn("13918000022");
        Activity add = host.start(new Intent(AppHost.app(), AddCircleMessageActivity_.class).putExtra("ownerId", "school-1"));
        GridView grid = (GridView) add.findViewById(R.id.gv_add_circle_img);
        // An empty grid lets the picker take up to 9; after 4 photos, the next pick may take only
        // 5.
        assertEquals(9, pickPhotos(add, 4).getIntExtra("max_select_count", 0));
        assertEquals(5, pickPhotos(add, 5).getIntExtra("max_select_count", 0));
        // nine photos and no "+" cell
        assertEquals(9, grid.getCount());

        // Tapping a photo, here the third, opens the pager for a result.
        grid.performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult preview = shadowOf(add).getNextStartedActivityForResult();
        Activity pager = host.start(preview.intent);
        assertTrue(pager instanceof CircleImagePagerActivity);
        pager.findViewById(R.id.txt_image_pager_delete).performClick();
        pager.finish();
        // The pager's result, with one photo deleted, is forwarded to the add screen.
        shadowOf(add).receiveResult(preview.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        // eight photos and the "+" cell, which asks for one more
        assertEquals(9, grid.getCount());
        // With eight photos, the picker may add only one more.
        assertEquals(1, pickPhotos(add, 1).getIntExtra("max_select_count", 0));
    }

    @Test
    public void othersPostsCannotBeRemovedAndOlderPostsLoadAtTheEnd() throws Exception {
        TestUtil.signIn("13918000023");
        String groupId = TestUtil.store().insertJson("rtcGroups", "{\"name\":\"美术班\",\"tenantId\":\"school-1\",\"members\":[]}");
        // Twelve posts, each later i with a later timestamp, by a creator other than the signed-in
        // user and liked by another.
        for (int i = 1; i <= 12; i++) {
            TestUtil.store().insertJson("circlePosts", "{\"ownerId\":\"" + groupId + "\",\"text\":\"作品" + i
                    + "\",\"creatorId\":\"teacher-1\",\"images\":[],\"liked\":[\"teacher-2\"],"
                    + "\"creation\":{\"timestamp\":\"2025-05-" + (10 + i) + "T02:00:00.000Z\"}}");
        }
        Activity circle = openCircle(groupId);
        View newest = post(circle, 0);
        // The newest post, 作品12, comes first.
        assertEquals("作品12", ((TextView) newest.findViewById(R.id.txt_circle_user_content)).getText().toString());
        // The delete control is hidden on a post the user did not create.
        assertEquals(View.GONE, newest.findViewById(R.id.txt_circle_content_delete).getVisibility());
        // The creator's and liker's display names are rendered on the post.
        assertTrue(AppHost.texts(circle).containsAll(Arrays.asList("王老师", "icon Lily老师")));

        ListView list = posts(circle);
        // The first page shows ten of the twelve posts.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Scrolls to the last row and reports the scroll as idle, which makes the list load older
        // posts.
        list.setSelection(list.getAdapter().getCount() - 1);
        host.run(100);
        ((FriendRefreshView) circle.findViewById(R.id.lVi_circle_main)).onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        host.run(1500);
        // All twelve posts are loaded; the counts of header and footer rows are not included.
        assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
