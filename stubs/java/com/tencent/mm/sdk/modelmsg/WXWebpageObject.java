// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: a shared web page link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
