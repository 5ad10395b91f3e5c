package com.dravevex.guardian.activities.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A screen with no layout that gets a photo from the gallery or the camera and crops it to a
 * square. It returns the Base64 JPEG in extra "result" and the file path in extra "path".
 */
public class CropImage extends Activity {

    /**
     * Request codes that tell apart the picker, camera and crop results in onActivityResult.
     */
    public static final int FLAG_GET_PHOTO = 0x2131;
    public static final int FLAG_TALK_PHOTO = 0x2121;
    public static final int FLAG_CROP_PHOTO = 0x2111;

    /**
     * File name under the send-photo directory. The gallery flow keeps this default, while
     * takephoto() replaces it with a 14-digit timestamp plus ".jpg".
     */
    private String saveUrlAll = "cropImg.png"; // 保存图片路径
    // 剪切图片默认大小
    private static int mWidth = 320;
    private static int mHeight = 320;
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        Intent intent = getIntent();
        Bundle localBundle = intent.getExtras();
        // Any value other than "takephoto", or no value at all, opens the gallery. With no extras,
        // localBundle is null and the exception is caught, so the gallery is used.
        String type = "";
        try {
            if (localBundle.containsKey("type"))
                type = intent.getStringExtra("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type.equals("takephoto"))
            takephoto();
        else
            pickphoto();

    }

    public void pickphoto() {
        // 得到相册选择的照片
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        mActivity.startActivityForResult(intent, FLAG_GET_PHOTO);
    }

    public void takephoto() {
        String time;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        time = sdf.format(new Date());
        saveUrlAll = time + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
        // The camera writes the full image to this file. onActivityResult finds or deletes it by
        // the same saveUrlAll.
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(PathUtils
                        .getSDCardImgSendPhotoPath(saveUrlAll))));
        mActivity.startActivityForResult(intent,
                FLAG_TALK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FLAG_TALK_PHOTO:// 调用手机相机返回的图片
                try {
                    // On cancel, deletes any file the camera may have created and finishes with no
                    // result.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        PathUtils.deleteFile(PathUtils
                                .getSDCardImgSendPhotoPath(saveUrlAll));
                        finish();
                    } else {
                        File headPath = new File(
                                PathUtils.getSDCardImgSendPhotoPath(saveUrlAll));
                        startPhotoZoom(Uri.fromFile(headPath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                break;
            case FLAG_GET_PHOTO:// 调用手机相册返回的图片
                try {
                    if (data != null) {
                        Uri uri = data.getData();
                        startPhotoZoom(uri);
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                break;
            // The cropped bitmap comes back inside the intent as "data" because "return-data" is
            // true.
            case FLAG_CROP_PHOTO:
                try {
                    if (data != null) {
                        setPicToView(data);
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests a 1:1 crop scaled to mWidth x mHeight, which is 320 x 320 by default.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", mWidth);
        intent.putExtra("outputY", mHeight);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        mActivity.startActivityForResult(intent, FLAG_CROP_PHOTO);
    }

    /**
     * bitmap转为base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        // Returns null when bitmap is null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // DEFAULT wraps the output with line breaks every 76 characters.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 保存方法
     */
    private void setPicToView(Intent picdata) {
        // Saves, encodes and returns the photo. If any step throws, the error is logged, no result
        // is set and the screen finishes.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            try {
                Bitmap photo = extras.getParcelable("data");
                ImageUtils.saveBitmap(photo,
                        PathUtils.getSDCardImgSendPhotoPath(saveUrlAll));

                String b64 = bitmapToBase64(photo);

                Intent in = new Intent();
                in.putExtra("result", b64);
                in.putExtra("path", PathUtils.getSDCardImgSendPhotoPath(saveUrlAll));
                setResult(Activity.RESULT_OK, in);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * 取得裁剪结果图片的base64
     */
    public static String getBase64PicToView(Intent picdata) {
        // Returns "" when there are no extras. When "data" is missing, bitmapToBase64 returns
        // null.
        String b64 = "";
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            b64 = bitmapToBase64(photo);
        }
        return b64;
    }
}
