/*
 * Feeds generated QR images straight to CaptureActivity.decodeFrame, without a camera, and checks
 * what a decoded text leads to. AppHost starts activities and hands over the one each start asks
 * for next; the first test walks from the home screen's QR button to the scanner and on to the
 * contest registration. decodeFrame returns false for a frame with no code and the scanner keeps
 * running; it returns true once a code is read, and the scanner then finishes.
 */
package com.dravevex.guardian.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.contest.ContestRegisterFromQrCodeActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class CaptureActivityTest {

    /**
     * The registration screen must receive this link's code query parameter unchanged.
     */
    private static final String REGISTER_LINK = "https://contest-app.example/contest/register?code=PIANO2035";

    private final AppHost host = new AppHost();

    @Test
    public void aContestRegisterCodeScannedFromHomeOpensTheRegistration() throws Exception {
        // Grants camera and storage permissions before the home screen starts, so the scanner is
        // reached without a permission request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = host.start(MainActivity_.class);
        main.findViewById(R.id.ll_qr_code).performClick();
        CaptureActivity scanner = (CaptureActivity) host.next();

        assertTrue(scanner.decodeFrame(qrCode(REGISTER_LINK)));
        assertTrue(scanner.isFinishing());
        // Moves past the scanner; the result is not needed, as the registration intent is read
        // from the application's record of started activities.
        host.next();
        Intent register = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ContestRegisterFromQrCodeActivity_.class.getName(), register.getComponent().getClassName());
        assertEquals("PIANO2035", register.getData().getQueryParameter("code"));
    }

    @Test
    public void aFrameWithoutACodeIsSkippedAndPlainTextIsShown() throws Exception {
        CaptureActivity scanner = host.start(CaptureActivity.class);
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertFalse(scanner.decodeFrame(blank));
        assertFalse(scanner.isFinishing());

        assertTrue(scanner.decodeFrame(qrCode("PIANO2035")));
        // Text that is not a register link is shown as a toast, and the scanner still finishes.
        assertEquals("PIANO2035", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }

    /** TEXT as a QR code picture, as the camera would see it. */
    private static Bitmap qrCode(String text) throws Exception {
        // QRCodeWriter scales the code to the requested 240 by 240, so each matrix cell becomes
        // one black or white pixel of the bitmap below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
