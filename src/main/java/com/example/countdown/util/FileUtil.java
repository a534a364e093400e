package com.example.countdown.util;

import android.os.Environment;

import java.io.File;

/**
 * Files of the app on external storage; callers check Environment.MEDIA_MOUNTED first.
 */
public class FileUtil {

    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/countdown/";

    // 主页背景图
    public static final String IMAGE_MAIN_BACKGROUND = ROOT + "main_background.png";

    // 个人页背景图
    public static final String IMAGE_PROFILE_BACKGROUND = ROOT + "profile_background.png";

    /**
     * Folder of the pictures the user adds for widgets and the notification.
     */
    public static final String IMAGE_TEMP_PATH = ROOT + "images/";

    /**
     * Path of the user picture with index i, e.g. 0 gives ".../countdown/images/image_0.png".
     */
    public static String getImagePath(int i) {
        return IMAGE_TEMP_PATH + "image_" + i + ".png";
    }

    /**
     * Creates the parent folders of file.
     */
    public static void makePath(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
