/*
 * Opens the system chooser for a plain-text share, with the title as subject and then the title,
 * description, link and image address one per line, so the image is sent only as its address.
 */
package com.mivono.parking.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 通过系统分享面板分享卡片（标题、描述、链接、图片地址）。
 */
public class ShareUtil {

    public static void onCardShare(Activity activity, String url, String title, String imageUrl, String description) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url + "\n" + imageUrl);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
