// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: makes the app's handle on WeChat.
// Whether WeChat is installed is the system property "stubs.wechat.installed" ("true"; default: not installed).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context.getApplicationContext());
    }
}
