// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the answer to a share (0 shared, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
