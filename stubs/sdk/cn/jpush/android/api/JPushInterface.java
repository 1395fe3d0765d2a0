// Stand-in for the JPush SDK: records its settings; setAlias answers code 0 on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    public static boolean debugMode;
    public static Context context;
    public static boolean resumed;
    public static String alias;

    public static void setDebugMode(boolean debugMode) {
        JPushInterface.debugMode = debugMode;
    }

    public static void init(Context context) {
        JPushInterface.context = context;
    }

    public static void resumePush(Context context) {
        resumed = true;
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always answers code 0 with no tags, and only echoes the alias; the real SDK
                // registers the alias with its server and can answer error codes.
                callback.gotResult(0, alias, null);
            }
        });
    }
}
