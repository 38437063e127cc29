/*
 * Handles callbacks from the WeChat client for both login and sharing. onCreate loads the app id
 * and secret from manifest meta-data, registers the app and passes the launch intent to the WeChat
 * API, which then calls onReq or onResp. onNewIntent does the same for later intents. A successful
 * auth response is exchanged for an access token. That token is then either posted as a bind event
 * or used to fetch the user's profile for a third-party login event. Any other response is treated
 * as a share result and shown as a toast.
 */
package com.calmevel.yunying.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.BindWxEvent;
import com.calmevel.morecore.eventbus.bus.ThirdPartyLoginEvent;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.request.SessionsRequest;
import com.calmevel.morecore.network.request.WXAccessTokenRequest;
import com.calmevel.morecore.network.request.WXUerInfoRequest;
import com.calmevel.morecore.network.response.WXAccessTokenResponse;
import com.calmevel.morecore.network.response.WXUserInfoResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.MoreFun;
import com.calmevel.yunying.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Both fields are filled from manifest meta-data in onCreate and stay null if the package
     * lookup fails. onResp sends them as the appid and secret of the token request.
     */
    private String appId;
    private String appSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            appId = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("wechat_app_id");
            appSecret = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("wechat_secret");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Registration runs even after a failed lookup, with whatever value appId holds at that
        // point.
        MoreFun.INSTANCE.getWxAPI().registerApp(appId);
        MoreFun.INSTANCE.getWxAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        MoreFun.INSTANCE.getWxAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not processed, and the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            // An auth response with a non-zero code starts no request and falls through to finish
            // with no message.
            if (baseResp.errCode == 0) {
                WXAccessTokenRequest accessTokenRequest = new WXAccessTokenRequest();
                accessTokenRequest.addParams("appid", appId);
                accessTokenRequest.addParams("secret", appSecret);
                accessTokenRequest.addParams("code", ((SendAuth.Resp) baseResp).code);
                accessTokenRequest.addParams("grant_type", "authorization_code");
                new RequestLogic.Builder().setTaskId("wechat_login").setRequest(accessTokenRequest)
                        .setListener(new KoalaTaskListener<WXAccessTokenResponse>(KoalaTaskListener.MODE.BACKGROUND) {
                            @Override
                            protected void onResponse(final WXAccessTokenResponse result) {
                                // A non-null stored token selects the bind path, which posts the
                                // tokens and unionid without fetching the profile. With no stored
                                // token, the profile is fetched first for the login event.
                                if (PreferencesStore.INSTANCE.getToken() != null) {
                                    EventBus.getDefault().post(new BindWxEvent(result.getAccess_token(), result.getRefresh_token(), result.getUnionid()));
                                } else {
                                    WXUerInfoRequest wxUerInfoRequest = new WXUerInfoRequest();
                                    wxUerInfoRequest.addParams("access_token", result.getAccess_token()).addParams("openid", result.getOpenid());
                                    new RequestLogic.Builder().setTaskId("wechat_userinfo").setRequest(wxUerInfoRequest)
                                            .setListener(new KoalaTaskListener<WXUserInfoResponse>() {
                                                @Override
                                                protected void onResponse(WXUserInfoResponse userInfo) {
                                                    // The login event combines the tokens and unionid
                                                    // from the token response with the nickname and
                                                    // avatar URL from the profile response.
                                                    EventBus.getDefault().post(new ThirdPartyLoginEvent(SessionsRequest.Companion.getWECHAT(),
                                                            result.getAccess_token(), result.getRefresh_token(),
                                                            result.getUnionid(), userInfo.getNickname(), userInfo.getHeadimgurl()));
                                                }
                                            }).build().execute();
                                }
                            }
                        }).build().execute();
            }
        } else {
            // 分享回调
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtil.INSTANCE.show(R.string.share_success);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtil.INSTANCE.show(R.string.share_fail);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtil.INSTANCE.show(R.string.share_cancel);
                    break;
                // Codes other than success, denial and cancel are reported as a failed share.
                default:
                    ToastUtil.INSTANCE.show(R.string.share_fail);
                    break;
            }
        }
        // Runs for every response, without waiting for any request started above.
        finish();
    }

}
