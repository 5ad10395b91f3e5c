package com.dravevex.guardian.activities.city.contest;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.request.ReqContestRegister;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the contest tests do as a user and as the host: dialogs, pickers, results, pictures. */
final class ContestSteps {

    private ContestSteps() {
    }

    /** Registers a child for the contest as ContestRegisterActivity does; answers the contestant id. */
    static String register(String contestId, String name, String levelId) throws Exception {
        ReqContestRegister register = new ReqContestRegister();
        register.setParams(new JSONObject().put("name", name).put("contestId", contestId).put("birthday", "2016-05-01")
                .put("gender", "female").put("levelId", levelId).put("tel", "13900000000"));
        JSONObject answer = TestUtil.send(register);
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer.getString("result");
    }

    /** Picks LABEL in the app's list dialog that is showing. */
    static void choose(String label) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    /** Sets the date picker that is showing and confirms it (month from 1). */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the confirm of the app's confirm dialog that is showing. */
    static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_confirm).performClick();
    }

    /** Picks row POSITION of the list screen LIST (shown by the host) and hands the choice back to SCREEN. */
    static void pickRow(Activity list, int listId, int position, Activity screen) {
        AdapterView<?> rows = list.findViewById(listId);
        TestUtil.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > position);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
        returnResult(list, screen);
    }

    static void returnResult(Activity from, Activity to) {
        ShadowActivity finished = shadowOf(from);
        shadowOf(to).receiveResult(from.getIntent(), finished.getResultCode(), finished.getResultIntent());
    }

    /** Plays the album and the crop screens: picks a picture, then writes the cropped one where the crop puts it. */
    static void pickAndCropPicture(Activity screen) throws IOException {
        File picture = new File(AppHost.app().getCacheDir(), "album.png");
        write(picture);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
