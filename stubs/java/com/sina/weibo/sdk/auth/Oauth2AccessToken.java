// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: an access token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private final String token;

    public Oauth2AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** the token in a sign-in answer ("access_token"), null when there is none */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        return new Oauth2AccessToken(bundle == null ? null : bundle.getString("access_token"));
    }
}
