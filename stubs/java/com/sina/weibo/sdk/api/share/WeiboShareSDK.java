// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: makes the app's share handle.
// Whether Weibo is installed is the system property "stubs.weibo.installed" ("true"; default: not installed).
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public final class WeiboShareSDK {
    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new LocalWeiboShareAPI();
    }
}
