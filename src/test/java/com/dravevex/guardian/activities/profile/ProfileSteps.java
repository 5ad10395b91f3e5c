package com.dravevex.guardian.activities.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the profile tests do as a user and as the host: pick in dialogs, take pictures, add a child. */
final class ProfileSteps {

    private ProfileSteps() {
    }

    /** Picks LABEL in the app's list dialog that is showing. */
    static void choose(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getItem(i))) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        fail("no choice " + label);
    }

    /** The screen the app started last, which it must be of class SCREEN. */
    static Intent started(Class<?> screen) {
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Plays the camera (or the album) and the crop screens for a picture the app asks for: takes
     * or picks a picture, then writes the cropped one where the crop was asked to put it.
     */
    static void takeAndCropPicture(Activity screen) throws IOException {
        Intent take = shadowOf(screen).getNextStartedActivity();
        Intent taken = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(take.getAction())) {
            write(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        } else {
            assertEquals(Intent.ACTION_PICK, take.getAction());
            File picture = new File(AppHost.app().getCacheDir(), "album.png");
            write(picture);
            taken = new Intent().setData(Uri.fromFile(picture));
        }
        shadowOf(screen).receiveResult(take, Activity.RESULT_OK, taken);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** The device's media store, as far as a camera intent needs it: a scanned file keeps its address. */
    static class MediaStoreProvider extends ContentProvider {

        static void install() {
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Adds a child of the signed-in user to the stand-in and reloads the profile, as the app does after adding one. */
    static String addChild(String name) {
        String id = TestUtil.store().insertJson("children", "{\"name\":\"" + name + "\",\"gender\":\"male\","
                + "\"birthday\":\"2018-05-01\",\"relation\":\"father\",\"guardianId\":\""
                + UserInfoUtils.getUserInfo().get_id() + "\"}");
        reloadProfile();
        return id;
    }

    static void reloadProfile() {
        try {
            JSONObject profile = TestUtil.send(new ReqProfileInfo()).getJSONObject("result");
            UserInfoUtils.saveProfileInfoByJsonString(profile.toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The stored user with the id, as JSON. */
    static JSONObject user(String id) {
        try {
            return new JSONObject(TestUtil.store().findJson("users", "_id", id));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
