/*
 * Returns the absolute path of the "img" or "data" folder under the app's external files
 * directory, or under the internal cache directory when external storage is unavailable, and
 * creates the folder on every call.
 */
package com.mivono.parking.utils;

import com.mivono.parking.activitys.BaseApplication;

import java.io.File;

/**
 * 应用文件目录（外部文件目录，无外部存储时用缓存目录）。
 */
public class AppFileUtils {

    public static String getImgPath() {
        return dir("img");
    }

    public static String getDataPath() {
        return dir("data");
    }

    private static String dir(String name) {
        File root = BaseApplication.getInstance().getExternalFilesDir(null);
        if (root == null) {
            root = BaseApplication.getInstance().getCacheDir();
        }
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
