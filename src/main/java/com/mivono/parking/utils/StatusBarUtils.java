/*
 * On Android 6.0 and later, turns the status bar text and icons dark by adding the
 * light-status-bar flag to the flags already set; earlier versions are left unchanged.
 */
package com.mivono.parking.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏深色文字（Android 6.0 起）。
 */
public class StatusBarUtils {

    public static void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
