// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: signs the user in through the Weibo app.
// Installed (see LocalWeiboAccount): the sign-in is granted and its answer comes back through authorizeCallBack, as on
// the app's return from Weibo, to the listener. Not installed: the listener gets a WeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.LocalWeiboAccount;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private static final int REQUEST_CODE = 0x5742;

    private final Activity activity;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
    }

    public void authorize(WeiboAuthListener listener) {
        if (!LocalWeiboAccount.installed()) {
            listener.onWeiboException(new WeiboException("Weibo is not installed"));
            return;
        }
        this.listener = listener;
        final Intent answer = new Intent().putExtras(LocalWeiboAccount.signIn(activity));
        new Handler(Looper.getMainLooper()).post(() -> authorizeCallBack(REQUEST_CODE, Activity.RESULT_OK, answer));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        WeiboAuthListener answered = listener;
        listener = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            answered.onComplete(data.getExtras());
        } else {
            answered.onCancel();
        }
    }
}
