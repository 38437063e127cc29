// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: share request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /** a single chat */
        public static final int WXSceneSession = 0;
        /** the user's Moments */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
