/*
 * Drives both ways of changing the user's cover. The album path goes through a crop screen that
 * launches the system picker and the cropper. The library path browses albums and confirms the
 * choice from a preview. Results are passed back screen by screen with StudyWorld.returnResult,
 * and the new banner is read from the users record in TestUtil.store(). A separate test checks
 * that CommonGridView rebuilds its pages when it is given an adapter a second time.
 */
package com.dravevex.guardian.activities.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.fragments.course.StudyWorld;
import com.dravevex.guardian.view.CommonGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class ChangeUserCoverActivityTest {

    private final AppHost host = new AppHost();

    /** A cover cropped from the album is uploaded and set; then one from the library. */
    @Test
    public void theCoverIsChangedFromTheAlbumAndFromTheLibrary() {
        final String userId = TestUtil.signIn("13917000031");
        Activity cover = host.start(ChangeUserCoverActivity_.class);

        cover.findViewById(R.id.rl_select_album).performClick();
        Activity crop = host.next();
        // The crop screen first asks to pick from the external image store.
        Intent pick = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri picked = Uri.fromFile(new File(StudyWorld.photo("cover.png")));
        // Answering the pick with the file's Uri makes the screen request a crop of that same Uri.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent zoom = shadowOf(crop).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", zoom.getAction());
        assertEquals(picked, zoom.getData());
        // The cropper's result carries the bitmap under "data", and a 320 by 320 image makes the
        // crop screen finish.
        shadowOf(crop).receiveResult(zoom, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        assertTrue(crop.isFinishing());
        StudyWorld.returnResult(crop, cover);
        TestUtil.waitFor(cover::isFinishing);
        assertEquals("更换封面成功", ShadowToast.getTextOfLatestToast());
        String uploaded = TestUtil.store().findJson("users", "_id", userId);
        // Slashes are escaped in the stored JSON, so the pattern expects a backslash before each
        // slash, then uploads- followed by digits and .png.
        assertTrue(uploaded, uploaded.matches(".*\"banner\":\"\\\\/images\\\\/uploads-\\d+\\.png\".*"));

        Activity again = host.start(ChangeUserCoverActivity_.class);
        again.findViewById(R.id.rl_select_photo_library).performClick();
        final Activity albums = host.next();
        final ListView list = (ListView) albums.findViewById(R.id.liv_album);
        // The album list loads asynchronously, and two entries means both albums have arrived.
        TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertTrue(AppHost.texts(albums).contains("自然风光") && AppHost.texts(albums).contains("卡通插画"));
        // Collects the image views of the first row in view order and takes the second one.
        View second = images(list.getChildAt(0), new java.util.ArrayList<View>()).get(1);
        // The click listener can sit on an ancestor of the image, so the loop climbs parents until
        // it finds a view that has one.
        while (!second.hasOnClickListeners()) {
            second = (View) second.getParent();
        }
        second.performClick();
        Activity preview = host.next();
        // The preview's counter shows the chosen image as 2 of 2.
        assertEquals("2/2", StudyWorld.text(preview, R.id.tv_percent_app));
        preview.findViewById(R.id.btn_bottom_confirm).performClick();
        TestUtil.waitFor(preview::isFinishing);
        assertEquals("更改封面成功", ShadowToast.getTextOfLatestToast());
        // A library cover is set by its path without an upload, so the banner becomes the second
        // library image.
        assertTrue(TestUtil.store().findJson("users", "_id", userId).contains("\"banner\":\"\\/images\\/banner-2.png\""));
        // Results are handed back in order, from preview to albums and from albums to the cover
        // screen, and each one closes the screen it came from.
        StudyWorld.returnResult(preview, albums);
        assertTrue(albums.isFinishing());
        StudyWorld.returnResult(albums, again);
        assertTrue(again.isFinishing());
    }

    private static java.util.List<View> images(View view, java.util.List<View> found) {
        // Walks the tree depth first, adding every view with id imv_image to FOUND with parents
        // before their children, and returns that same list.
        if (view.getId() == R.id.imv_image) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            images(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** A grid of the cover library that pages by rows takes a new adapter: its rows replace the old ones. */
    @Test
    public void aPagedGridTakesANewAdapter() {
        CommonGridView grid = new CommonGridView(AppHost.app());
        // With one row per page, the four items below make two pages.
        grid.maxLine = 1;
        ArrayAdapter<String> covers = new ArrayAdapter<>(AppHost.app(), android.R.layout.simple_list_item_1,
                new String[] {"1", "2", "3", "4"});
        grid.setAdapter(covers);
        // The second call with the same adapter must replace what the first call built, so both
        // counts stay at two instead of doubling.
        grid.setAdapter(covers);
        assertEquals(2, grid.getChildCount());
        assertEquals(2, grid.viewPager.getAdapter().getCount());
    }
}
