/*
 * Stores and reads strings in the application's private "config" preferences; storing "baseurl"
 * also rebuilds the URLs in RequestUtil.
 */
package com.mivono.parking.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivono.parking.activitys.BaseApplication;

/**
 * SharedPreferences 存取（文件 "config"）。
 */
public class SPUtils {

    private static final SPUtils instance = new SPUtils();

    public static SPUtils getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so RequestUtil.init
        // already reads the new base.
        sp().edit().putString(key, value).apply();
        if ("baseurl".equals(key)) {
            RequestUtil.init();
        }
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }
}
