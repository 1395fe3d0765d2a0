// Stand-in for the Baidu map SDK initializer: records the context it was given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static Context context;

    /**
     * Only stores the context; the real initializer also loads the map engine.
     */
    public static void initialize(Context context) {
        SDKInitializer.context = context;
    }
}
