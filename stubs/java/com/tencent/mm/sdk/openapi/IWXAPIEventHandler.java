// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: the app's callback for what WeChat hands back.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
