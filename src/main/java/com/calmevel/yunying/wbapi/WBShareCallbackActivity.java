/*
 * Receives the callback after a Weibo share and reports its outcome as a toast. Both a fresh
 * launch and a re-delivered intent hand the intent to the shared Weibo share API, with this
 * activity as the handler that gets onResponse, and the activity finishes right after.
 */
package com.calmevel.yunying.wbapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.MoreFun;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class WBShareCallbackActivity extends BaseImplActivity implements IWeiboHandler.Response {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoreFun.INSTANCE.getWbShareApi().handleWeiboResponse(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        MoreFun.INSTANCE.getWbShareApi().handleWeiboResponse(intent, this);
        finish();
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            // Only error codes 0, 1 and 2 produce a toast, so any other code or a null response
            // shows nothing.
            switch (baseResponse.errCode) {
                case 0:
                    // 分享成功
                    ToastUtil.INSTANCE.show(R.string.share_success);
                    break;
                case 1:
                    // 取消分享
                    ToastUtil.INSTANCE.show(R.string.share_cancel);
                    break;
                case 2:
                    // 分享失败
                    ToastUtil.INSTANCE.show(R.string.share_fail);
                    break;
            }
        }
    }

}
