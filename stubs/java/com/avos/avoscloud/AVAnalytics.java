// Stand-in for LeanCloud's old Android SDK (com.avos.avoscloud), which no registry serves: analytics; with no network, crash reports are only switched on or off.
package com.avos.avoscloud;

import android.content.Context;

public final class AVAnalytics {
    static boolean crashReport;

    private AVAnalytics() {
    }

    public static void enableCrashReport(Context context, boolean enabled) {
        crashReport = enabled;
    }
}
