/*
 * Stand-in for Bugly's CrashReport: crashes are not sent anywhere; uncaught exceptions go to
 * the default handler as before.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context) {
    }
}
