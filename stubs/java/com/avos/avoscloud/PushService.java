// Stand-in for LeanCloud's old Android SDK (com.avos.avoscloud), which no registry serves: push. With no network no push arrives; it keeps the
// activity that a push opens by default.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public final class PushService {
    static Class<? extends Activity> defaultCallback;

    private PushService() {
    }

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultCallback = cls;
    }
}
