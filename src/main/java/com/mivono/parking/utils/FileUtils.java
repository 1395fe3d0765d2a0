package com.mivono.parking.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存。
 */
public class FileUtils {

    /**
     * 将图片以 JPEG 存入 AppFileUtils.getImgPath()/name.jpg
     */
    public static File saveBitmap(Bitmap bm, String name, int quality) {
        File file = new File(AppFileUtils.getImgPath(), name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
