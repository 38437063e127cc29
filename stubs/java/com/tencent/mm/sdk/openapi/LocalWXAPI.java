// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves. It plays the WeChat app on this
// device, with no network: when WeChat counts as installed (system property "stubs.wechat.installed" = "true"; default:
// not installed), a sign-in or share request is granted and handed back, as WeChat does, to the app's
// <package>.wxapi.WXEntryActivity, whose handleIntent call turns it into the answer. Not installed: sendReq gives false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

final class LocalWXAPI implements IWXAPI {
    private static final String EXTRA_KIND = "stubs.wechat.kind";
    private static final String EXTRA_ERR_CODE = "stubs.wechat.errCode";
    private static final String EXTRA_AUTH_CODE = "stubs.wechat.authCode";
    private static final String KIND_AUTH = "auth";
    private static final String KIND_MESSAGE = "message";

    private final Context context;

    LocalWXAPI(Context context) {
        this.context = context;
    }

    private static boolean installed() {
        return Boolean.getBoolean("stubs.wechat.installed");
    }

    @Override
    public boolean registerApp(String appId) {
        return installed();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!installed() || req == null) {
            return false;
        }
        Intent answer = new Intent()
                .setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        if (req instanceof SendAuth.Req) {
            answer.putExtra(EXTRA_KIND, KIND_AUTH)
                    .putExtra(EXTRA_AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
        } else {
            answer.putExtra(EXTRA_KIND, KIND_MESSAGE);
        }
        context.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        String kind = intent == null ? null : intent.getStringExtra(EXTRA_KIND);
        if (kind == null) {
            return false;
        }
        BaseResp resp;
        if (KIND_AUTH.equals(kind)) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            resp = auth;
        } else {
            resp = new BaseResp();
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        handler.onResp(resp);
        return true;
    }
}
