// Stand-in for LeanCloud's old Android SDK (com.avos.avoscloud), which no registry serves: its log, written only while debug logging is on (AVOSCloud.setDebugLogEnabled).
package com.avos.avoscloud;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static final class log {
        private log() {
        }

        public static void d(String tag, String message) {
            if (AVOSCloud.debugLog) {
                Log.d(tag, message);
            }
        }
    }
}
