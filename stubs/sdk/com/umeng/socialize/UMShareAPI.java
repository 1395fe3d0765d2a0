// Stand-in for the UMeng share SDK: one instance per process; no share is ever started, so no result is handled.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static Context context;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
            UMShareAPI.context = context.getApplicationContext();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
