/*
 * Shows short or long toasts through the application context, so callers need no Context and may
 * call from any thread.
 */
package com.mivono.parking.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mivono.parking.activitys.BaseApplication;

/**
 * 不需传 Context 的 Toast，非主线程调用时转到主线程显示。
 */
public class ToastUtils {

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // main looper, because a Toast must be created on a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getInstance(), text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.getInstance(), text, duration).show();
                }
            });
        }
    }
}
