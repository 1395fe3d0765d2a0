/*
 * Writes bitmaps as JPEG files into the image folder that AppFileUtils gives, and copies an input
 * stream into a given file.
 */
package com.mivono.parking.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片与下载的保存。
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
        // The file is returned whether or not the write succeeded, and an IOException is only
        // printed, so the caller must check the file itself.
        return file;
    }

    /**
     * 将流写入 file 并关闭两端
     */
    public static File save(InputStream in, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int len;
        // Copies 8 KB chunks until read returns -1 at the end of the stream, then closes both
        // streams, so the caller hands over ownership of in.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        in.close();
        return file;
    }
}
