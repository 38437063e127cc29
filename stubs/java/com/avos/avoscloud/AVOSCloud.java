// Stand-in for LeanCloud's old Android SDK (com.avos.avoscloud), which no registry serves: sets it up.
// With no network, the app id and key go nowhere; the context keeps the current installation (AVInstallation).
package com.avos.avoscloud;

import android.content.Context;

public final class AVOSCloud {
    static Context context;
    static boolean debugLog;

    private AVOSCloud() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        AVOSCloud.context = context.getApplicationContext();
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLog = enabled;
    }
}
