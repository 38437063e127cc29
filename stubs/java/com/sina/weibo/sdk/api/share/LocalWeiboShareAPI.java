// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves. It plays the Weibo app on this device, with no
// network: when Weibo counts as installed (see LocalWeiboAccount), a share is posted and its answer handed back to the
// app's activity for the action below, where handleWeiboResponse gives it to the app's handler; given no token, Weibo
// signs the user in first and hands the new token to the auth listener. Not installed: sendRequest gives false.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.LocalWeiboAccount;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

final class LocalWeiboShareAPI implements IWeiboShareAPI {
    private static final String ACTION_ANSWER = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    private static final String EXTRA_ERR_CODE = "stubs.weibo.errCode";
    private static final int SHARED = 0;

    @Override
    public boolean registerApp() {
        return LocalWeiboAccount.installed();
    }

    @Override
    public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                               String token, final WeiboAuthListener listener) {
        if (!LocalWeiboAccount.installed() || request == null || request.multiMessage == null) {
            return false;
        }
        if (TextUtils.isEmpty(token)) {
            final Bundle signedIn = LocalWeiboAccount.signIn(activity);
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(signedIn));
        }
        activity.startActivity(new Intent(ACTION_ANSWER).setPackage(activity.getPackageName())
                .putExtra(EXTRA_ERR_CODE, SHARED));
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, SHARED);
        handler.onResponse(response);
        return true;
    }
}
