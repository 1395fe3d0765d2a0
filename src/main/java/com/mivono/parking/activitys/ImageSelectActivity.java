/*
 * Opens the system content picker for images, copies each picked image into the cache directory
 * and inserts its path into the shared Constant.picPathList just before that list's final entry,
 * then finishes with the picker's result code. The list holds at most four images, and once it has
 * four the final entry is dropped.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mivono.parking.bean.PublishImage;
import com.mivono.parking.constent.Constant;
import com.mivono.parking.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择车位图片: 用系统图库选图,复制到本地后加在 Constant.picPathList 的添加按钮之前,最多四张
 */
public class ImageSelectActivity extends BaseActivity {
    private static final int MAX_IMAGES = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else {
                uris.add(data.getData());
            }
            // 最后一项是添加按钮(路径为空),图片插在它前面;满四张时去掉添加按钮
            for (Uri uri : uris) {
                // size() - 1 counts the images without the trailing entry, so once four are in
                // front of it any further picks are skipped.
                if (Constant.picPathList.size() - 1 >= MAX_IMAGES) {
                    break;
                }
                try {
                    PublishImage image = new PublishImage();
                    image.setPath(copy(uri).getAbsolutePath());
                    Constant.picPathList.add(Constant.picPathList.size() - 1, image);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // For example, one existing image plus the trailing entry is size 2; adding three
            // picks gives size 5, so index 4, the trailing entry, is removed.
            if (Constant.picPathList.size() - 1 == MAX_IMAGES) {
                Constant.picPathList.remove(MAX_IMAGES);
            }
        }
        // The caller gets the picker's own result code, including a cancel.
        setResult(resultCode);
        finish();
    }

    private File copy(Uri uri) throws IOException {
        // Each copy is named with System.nanoTime so successive picks do not overwrite one
        // another.
        return FileUtils.save(getContentResolver().openInputStream(uri), new File(getCacheDir(), "select_" + System.nanoTime() + ".jpg"));
    }
}
