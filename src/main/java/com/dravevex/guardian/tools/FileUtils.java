package com.dravevex.guardian.tools;

import android.content.Intent;
import android.net.Uri;

import com.dravevex.guardian.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Copies a picture into the app's picture folder (PathUtils.getSDCardImgPath) as a .jpg and
     * tells the media scanner; false when the file is missing or cannot be copied.
     */
    public static boolean saveImage(File image) {
        if (image == null || !image.exists()) {
            return false;
        }
        File target = new File(PathUtils.getSDCardImgPath(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = new FileInputStream(image);
            OutputStream out;
            try {
                out = new FileOutputStream(target);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        App.getCon().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return true;
    }
}
