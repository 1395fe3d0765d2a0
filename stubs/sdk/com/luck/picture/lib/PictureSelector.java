// Stand-in for the picture selector library: opens the system image picker and copies the chosen image to the output path.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {

    static Context context;
    static File outputDir;
    static String imageFormat;

    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        // Only data.getData() is copied, so the list holds at most one file, unlike the library,
        // which returns every pick.
        Uri uri = data.getData();
        outputDir.mkdirs();
        File file = new File(outputDir, "IMG_" + System.currentTimeMillis() + imageFormat);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot copy " + uri, e);
        }
        result.add(new LocalMedia(file.getAbsolutePath()));
        return result;
    }
}
