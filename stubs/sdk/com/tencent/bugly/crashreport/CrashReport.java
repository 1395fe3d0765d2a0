// Stand-in for the Bugly crash report SDK: records the context it was started with.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static Context context;

    public static void initCrashReport(Context context) {
        // Only stores the context; Bugly installs its crash handler and uploads reports.
        CrashReport.context = context;
    }
}
