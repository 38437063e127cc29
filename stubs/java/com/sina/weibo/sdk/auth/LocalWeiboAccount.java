// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves. It plays the account signed in to the Weibo app on
// this device, with no network. Weibo counts as installed when the system property "stubs.weibo.installed" is "true"
// (default: not installed). A sign-in answers with fresh tokens for one uid kept per device, as the Weibo app hands back.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

public final class LocalWeiboAccount {
    private LocalWeiboAccount() {
    }

    public static boolean installed() {
        return Boolean.getBoolean("stubs.weibo.installed");
    }

    public static Bundle signIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stubs.weibo", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + (long) (new Random().nextDouble() * 9000000000L));
            prefs.edit().putString("uid", uid).apply();
        }
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("userName", "wb" + uid);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        return values;
    }
}
