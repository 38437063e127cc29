// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a post made of text and a web page card.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
