/*
 * Exercises the feedback screen: reaching it from settings, refusing blank text, attaching photos,
 * submitting, and keeping an unsent draft when the screen is reopened. pickPhotos simulates the
 * whole photo path. It taps the last grid cell and chooses the album entry. It then writes real
 * JPEG files to the cache and delivers them as the picker's result. It returns the maximum count
 * the screen asked the picker for. openFeedback grants camera and storage permissions before each
 * start, and closeAll closes the screens after each test.
 */
package com.dravevex.guardian.activities.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.view.imgView.photoselector.ui.PhotoSpecialPreviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback with text, photos and the phone number. */
@RunWith(GuardianTestRunner.class)
public class FeedbackActivityTest {

    private final AppHost host = new AppHost();

    @After
    public void closeScreens() {
        host.closeAll();
    }

    private Activity openFeedback() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return host.start(FeedbackActivity_.class);
    }

    private static GridView photos(Activity feedback) {
        return (GridView) feedback.findViewById(R.id.gridView);
    }

    /** Taps the "+" cell, picks 从相册选择 and returns COUNT photos; returns how many the picker allowed. */
    private int pickPhotos(Activity feedback, int count) throws Exception {
        // The last grid cell is the add cell, so its position is count minus one; with no photos
        // attached that is position 0.
        photos(feedback).performItemClick(null, photos(feedback).getAdapter().getCount() - 1, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 0);
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // nanoTime keeps file names distinct across calls, so earlier picks are not
            // overwritten.
            File file = new File(AppHost.app().getCacheDir(), "shot" + System.nanoTime() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes a real 60x40 JPEG, so each path points to an image that can be decoded.
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getAbsolutePath());
        }
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // The limit is read from the intent the screen sent, so it is the number of photos still
        // allowed: 3 with none attached, 1 after two have been added.
        return picker.getIntExtra("max_select_count", 0);
    }

    @Test
    public void feedbackWithAPhotoIsSentWithThePhoneNumber() throws Exception {
        String userId = TestUtil.signIn("13919000011");
        // Permissions are granted here by hand because this test reaches the screen through
        // settings, not through openFeedback.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity setting = host.start(SettingActivity_.class);
        ((ListView) setting.findViewById(R.id.lVi_setting_info)).performItemClick(null, 0, 0);
        Activity feedback = host.next();
        assertTrue(feedback instanceof FeedbackActivity_);
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("希望增加周末班");
        pickPhotos(feedback, 1);
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        TestUtil.waitFor(() -> feedback.isFinishing());

        assertEquals("意见反馈提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject stored = new JSONObject(TestUtil.store().findJson("feedbacks", "userId", userId));
        assertEquals("希望增加周末班", stored.getString("content"));
        assertEquals("13919000011", stored.getString("tel"));
        JSONArray images = stored.getJSONArray("images");
        assertEquals(1, images.length());
        // The stored image is a server path, not the local file path, so the photo was uploaded
        // before the feedback was saved.
        assertTrue(images.getString(0).startsWith("/images/uploads-"));
        // a sent feedback leaves no draft
        assertEquals("", ((EditText) openFeedback().findViewById(R.id.edt_feedback)).getText().toString());
    }

    @Test
    public void emptyFeedbackIsRefusedAndADraftIsKeptWithUpToThreePhotos() throws Exception {
        String userId = TestUtil.signIn("13919000012");
        Activity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("  ");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast());

        // Worked count: with no photos the picker allows 3; after two are added it allows only 1,
        // and that third photo fills the grid.
        assertEquals(3, pickPhotos(feedback, 2));
        assertEquals(1, pickPhotos(feedback, 1));
        // three photos and no "+" cell
        assertEquals(3, photos(feedback).getAdapter().getCount());
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("地图定位不准");
        // Leaves with the back button without submitting, which is the path that keeps the draft.
        feedback.findViewById(R.id.ll_common_ab_back_btn).performClick();
        assertTrue(feedback.isFinishing());

        Activity again = openFeedback();
        assertEquals("地图定位不准", ((EditText) again.findViewById(R.id.edt_feedback)).getText().toString());
        assertEquals(3, photos(again).getAdapter().getCount());
        // Position 0 now holds a photo, so the click opens the preview for a result instead of the
        // chooser.
        photos(again).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult preview = shadowOf(again).getNextStartedActivityForResult();
        Activity pager = host.start(preview.intent);
        assertTrue(pager instanceof PhotoSpecialPreviewActivity);
        pager.findViewById(R.id.ll_percent_ok).performClick();
        pager.onBackPressed();
        // The preview's result is handed back to the feedback screen by hand. The count below
        // shows it carries one photo fewer.
        shadowOf(again).receiveResult(preview.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        // two photos and the "+" cell
        assertEquals(3, photos(again).getAdapter().getCount());
        // With two photos left the picker again allows exactly 1; delivering zero files leaves the
        // grid as it is.
        assertEquals(1, pickPhotos(again, 0));
        // Nothing was submitted, so the store holds no feedback for this user.
        assertEquals(null, TestUtil.store().findJson("feedbacks", "userId", userId));
    }
}
