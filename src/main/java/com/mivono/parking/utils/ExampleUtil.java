/*
 * Helpers for the push setup: a blank-string test, and a lookup of the JPUSH_APPKEY meta-data
 * value declared for the running package.
 */
package com.mivono.parking.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * JPush 相关工具。
 */
public class ExampleUtil {

    private static final String KEY_APP_KEY = "JPUSH_APPKEY";

    public static boolean isEmpty(String s) {
        // Null and whitespace-only strings both count as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 读取 AndroidManifest 中的 JPUSH_APPKEY，没有时返回 null
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                // Bundle.getString gives null for an absent key; a failed package lookup is
                // printed and also ends in null.
                return ai.metaData.getString(KEY_APP_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
