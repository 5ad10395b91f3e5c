/*
 * Tests joining a child to a class by scanning its QR code. The child info screen opens the join
 * screen, which is built through a Robolectric controller so the test can pause and resume it. Its
 * add button opens the capture screen, which is fed a generated QR bitmap, and a decoded class URL
 * opens the confirm screen. Confirming adds a student record, and resuming the join screen shows
 * the new class. A second test starts the confirm screen for a class the child is already in and
 * checks that joining is not offered.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class JoinClassActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void iJoinMyChildToAClassByScanningItsCode() throws Exception {
        TestUtil.signIn("13915000021");
        String childId = ProfileSteps.addChild("王小明");
        ChildInfoActivity info = host.start(childScreen(ChildInfoActivity_.class, childId));
        info.rl_child_info_join_class.performClick();
        // The join screen is built from the next started intent rather than taken from host.next,
        // so the test keeps its controller for the pause and resume below.
        ActivityController<JoinClassActivity_> joinScreen = Robolectric.buildActivity(JoinClassActivity_.class,
                shadowOf(AppHost.app()).getNextStartedActivity()).setup();
        JoinClassActivity join = joinScreen.get();
        host.run(300);

        join.findViewById(R.id.ll_join_class_ab_add_btn).performClick();
        CaptureActivity capture = (CaptureActivity) host.next();
        // decodeFrame returns true once the frame decodes; the decoded URL names class-3, and the
        // confirm screen for it starts next.
        assertTrue(capture.decodeFrame(qrCode(ApiConstant.BASE_URL + "/qrcode/class_id/class-3")));
        JoinClassConfirmActivity confirm = (JoinClassConfirmActivity) host.next();
        host.run(500);
        List<String> texts = AppHost.texts(confirm);
        assertTrue(texts.toString(), texts.contains("创意美术周三班") && texts.contains("创意美术小班")
                && texts.contains("无锡启明星艺术培训中心"));
        confirm.btn_join_class_confirm.performClick();
        TestUtil.waitFor(confirm::isFinishing);

        // Pausing and resuming the join screen is what makes it show the newly joined class.
        joinScreen.pause().resume();
        host.run(500);
        assertTrue(AppHost.texts(join).contains("创意美术周三班"));
        // The new student record links the child to class-3.
        JSONObject student = new JSONObject(TestUtil.store().findJson("students", "childId", childId));
        assertEquals("class-3", student.getString("termId"));
    }

    @Test
    public void aClassTheChildIsInCannotBeJoinedAgain() {
        TestUtil.signIn("13915000022");
        String childId = ProfileSteps.addChild("王小红");
        // The child is put in class-6 straight through the store, so the confirm screen finds it
        // already there.
        TestUtil.store().insertJson("students", "{\"childId\":\"" + childId + "\",\"termId\":\"class-6\"}");
        // The scanned text is passed as the "result" extra, so the camera step is skipped.
        JoinClassConfirmActivity confirm = host.start(childScreen(JoinClassConfirmActivity_.class, childId)
                .putExtra("result", ApiConstant.BASE_URL + "/qrcode/class_id/class-6"));
        host.run(500);
        assertEquals(View.VISIBLE, confirm.txt_join_class_confirm_already_in_hint.getVisibility());
        assertEquals(View.GONE, confirm.ll_join_class_confirm_btn_container.getVisibility());
    }

    /**
     * Builds the intent the child screens expect: childPosition as the string "0", plus childId;
     * package-private so other tests in the package can use it.
     */
    static Intent childScreen(Class<?> screen, String childId) {
        return new Intent(AppHost.app(), screen).putExtra("childPosition", "0").putExtra("childId", childId);
    }

    /** A camera frame showing the QR code of TEXT. */
    private static Bitmap qrCode(String text) throws Exception {
        // A 240 by 240 code with the highest error-correction level.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // The matrix is read column x, row y, and stored row by row at index y*240+x; set
                // modules become black and the rest white.
                pixels[y * 240 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
    }
}
