// Stand-in for Tencent Bugly's CrashReport: crash reporting is an outside service, so nothing is sent anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting is off (stand-in, appId " + appId + ")");
    }
}
