// Stand-in for the Bugly crash reporter (outside code not served by any registry): reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

    private CrashReport() {}

    public static void initCrashReport(Context context, String appId, boolean debug) {
        // No crash reporting here.
    }
}
