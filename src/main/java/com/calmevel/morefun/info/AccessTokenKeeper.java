package com.calmevel.morefun.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in SharedPreferences, so a later share can send it again.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "morefun_weibo_token";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.apply();
    }

    /**
     * Returns null when no token is kept.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        String token = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_ACCESS_TOKEN, null);
        return TextUtils.isEmpty(token) ? null : new Oauth2AccessToken(token);
    }
}
