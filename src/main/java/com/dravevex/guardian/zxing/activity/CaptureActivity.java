package com.dravevex.guardian.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.profile.JoinClassConfirmActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.Collections;

/**
 * QR code scanner. The camera preview frames are decoded until one holds a QR code; a frame can
 * also be handed in as a Bitmap through decodeFrame. The text read is handled by the start
 * extras: "category" "contestEntryCodeQRCode" returns it as extra "entryCode", "webJSInterface"
 * as extra "result"; "childId" opens the class of a class code to join; with no extra a link is
 * handed to the main screen, which opens the screens behind the app's links.
 */
public class CaptureActivity extends BaseFragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final QRCodeReader mReader = new QRCodeReader();
    private Camera mCamera;
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setCustomActionbar(findViewById(R.id.action_bar_customer));
        setCustomActionBarTitle("扫一扫");
        ((SurfaceView) findViewById(R.id.sv_capture_preview)).getHolder().addCallback(this);
    }

    /**
     * Decodes one frame; returns whether it held a QR code (then handled).
     */
    public boolean decodeFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The Y plane that leads an NV21 preview frame is its luminance.
        if (!decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    private boolean decode(LuminanceSource source) {
        if (mDone) {
            return true;
        }
        try {
            String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            mDone = true;
            onScanned(text);
            return true;
        } catch (ReaderException e) {
            return false;
        }
    }

    private void onScanned(String text) {
        String category = getIntent().getStringExtra("category");
        String childId = getIntent().getStringExtra("childId");
        if ("contestEntryCodeQRCode".equals(category)) {
            setResult(RESULT_OK, new Intent().putExtra("entryCode", text));
        } else if ("webJSInterface".equals(category)) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } else if (childId != null) {
            // A class code is the address of the class, which the confirm screen looks up.
            if (URLUtil.isNetworkUrl(text)) {
                JoinClassConfirmActivity_.intent(this).extra("childId", childId).extra("result", text).start();
            } else {
                Toast.makeText(this, "不是班级二维码", Toast.LENGTH_SHORT).show();
            }
        } else if (URLUtil.isNetworkUrl(text)) {
            Intent intent = new Intent(this, MainActivity_.class);
            intent.setData(Uri.parse(text));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mCamera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
