package com.dravevex.guardian.tools;

import com.dravevex.guardian.App;

import java.io.File;

/**
 * Folders of the app's image files, under the app's external files folder (internal when there
 * is no external storage). Folder paths end with "/".
 */
public class PathUtils {

    private static String dir(String name) {
        File root = App.getCon().getExternalFilesDir(null);
        if (root == null) {
            root = App.getCon().getFilesDir();
        }
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** Saved pictures (camera output, chat pictures kept by the user). */
    public static String getSDCardImgPath() {
        return dir("images");
    }

    /** A photo taken to be sent or uploaded. */
    public static String getSDCardImgSendPhotoPath(String name) {
        return dir("photos") + name;
    }

    /** Down-scaled copies made before upload. */
    public static String getSDCompressedImgDir() {
        return dir("compressed");
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
