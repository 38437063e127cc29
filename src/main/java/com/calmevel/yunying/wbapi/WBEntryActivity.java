/*
 * Runs Weibo single sign-on when created and turns the result into an app event. onCreate reads
 * whether this is a binding flow, builds the auth config from MoreFun settings and starts
 * authorization. The SDK reports back through the listener, and onActivityResult forwards the SSO
 * result to the same handler. On success, the token and uid go to a user-info request, whose
 * response decides between posting a bind event and a third-party login event before the activity
 * closes. Errors and cancellation just close the activity, and errors are also shown as a toast.
 */
package com.calmevel.yunying.wbapi;

import android.content.Intent;
import android.os.Bundle;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.BindWeiboEvent;
import com.calmevel.morecore.eventbus.bus.ThirdPartyLoginEvent;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.SessionsRequest;
import com.calmevel.morecore.network.request.WBAccessInfoRequest;
import com.calmevel.morecore.network.response.WBAccessInfoResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.MoreFun;
import com.calmevel.yunying.BaseImplActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WBEntryActivity extends BaseImplActivity {
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    /**
     * Set from the launching intent. It defaults to false, which selects the login path instead of
     * binding.
     */
    private boolean bindWeibo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindWeibo = getIntent().getBooleanExtra(Constants.INSTANCE.getINTENT_BIND_WEIBO(), false);
        mAuthInfo = new AuthInfo(this, MoreFun.INSTANCE.getWbAPPId(), MoreFun.INSTANCE.getWbRedirectUrl(), MoreFun.INSTANCE.getWbScope());
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle bundle) {
                // The parsed token object is not kept. The values below are read straight from the
                // same bundle, so any of them is null if its key is absent.
                Oauth2AccessToken.parseAccessToken(bundle);

                final String access_token = bundle.getString("access_token");
                final String refresh_token = bundle.getString("refresh_token");
                final String uid = bundle.getString("uid");
                final String userName = bundle.getString("userName");
                WBAccessInfoRequest wbAccessInfoRequest = new WBAccessInfoRequest();
                wbAccessInfoRequest.addParams("access_token", access_token);
                wbAccessInfoRequest.addParams("uid", uid);
                new RequestLogic.Builder().setTaskId("weibo_login").setRequest(wbAccessInfoRequest).setListener(new KoalaTaskListener<WBAccessInfoResponse>() {
                    @Override
                    protected void onResponse(WBAccessInfoResponse result) {
                        String avatar;
                        // A failed lookup still goes on: the avatar falls back to an empty string,
                        // and the event is posted without a picture.
                        if(result.respCode==NetworkConstants.OK){
                            avatar = result.getAvatar_large();
                        }else{
                            avatar = "";
                        }
                        // The bind event carries only the tokens and uid, while name and avatar go
                        // only into the login event.
                        if (bindWeibo) {
                            EventBus.getDefault().post(new BindWeiboEvent(access_token, refresh_token, uid));
                        } else {
                            EventBus.getDefault().post(new ThirdPartyLoginEvent(SessionsRequest.Companion.getWEIBO(), access_token, refresh_token, uid, userName, avatar));
                        }
                        finish();
                    }
                }).build().execute();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                ToastUtil.INSTANCE.show(e.getMessage());
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is created in onCreate, so this check only skips forwarding if a result
        // arrives before that. The activity closes right after forwarding.
        if (null != mSsoHandler) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        finish();
    }
}
