/*
 * Carries out each share target offered by PopupShareView for a topic. The WeChat and Weibo paths
 * first check whether the app is installed and show a toast if it is not. Otherwise they build a
 * web-page message that links to the share base URL plus the topic id, with a thumbnail taken from
 * the Fresco cache or, failing that, the launcher icon. WeChat friend and Moments differ only in
 * the scene set on the request. The last two paths hand the link to the system chooser or copy it
 * with StringUtils.copy.
 */
package com.calmevel.yunying.ui.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.bus.ShareDisplayEvent
import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.response.TopicDetailResponse
import com.calmevel.morecore.utils.ImageUtil
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.MoreFun
import com.calmevel.morefun.info.AccessTokenKeeper
import com.calmevel.morefun.info.SchemeInfo
import com.calmevel.morefun.info.WXBitmapUtils
import com.calmevel.moreviewtype.FrescoCache
import com.calmevel.moreviewtype.view.PopupShareView
import com.calmevel.yunying.R
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WeiboAuthListener
import com.sina.weibo.sdk.exception.WeiboException
import com.sina.weibo.sdk.utils.Utility
import com.tencent.mm.sdk.modelmsg.SendMessageToWX
import com.tencent.mm.sdk.modelmsg.WXMediaMessage
import com.tencent.mm.sdk.modelmsg.WXWebpageObject

import android.os.Bundle

class TopicDetailShareListener(private val activity: TopicDetailActivity) : PopupShareView.OnPopShareClickListener {
    override fun onWechatFriendClick(topic: TopicDetailResponse) {
        // shareExist is checked with the key "wx"; a false result ends here with a toast, and no
        // request is built.
        val wxInstalled = SchemeInfo.shareExist("wx")
        if (!wxInstalled) {
            ToastUtil.show(activity.getString(R.string.share_wx_fail))
        } else {
            ToastUtil.show(R.string.open_wx)

            val webPage = WXWebpageObject()
            // The topic id is appended straight after the share base URL, with no separator; !!
            // requires the topic to carry an id.
            webPage.webpageUrl = NetworkController.getSharePostUrl() + topic.id!!

            val msg = WXMediaMessage(webPage)
            msg.title = topic.title
            msg.description = topic.excerpt

            var bmp: Bitmap
            // Thumbnail choice: a non-empty thumbUrl whose image is found in the Fresco cache at
            // 80 by 80 gives the resized cached file, while an empty URL or a cache miss both fall
            // back to the launcher icon.
            if (!StringUtils.isEmpty(activity.thumbUrl)) {
                val cache = FrescoCache.getCache(activity.thumbUrl!!, 80, 80, 1024)
                if (cache != null) {
                    bmp = ImageUtil.reSizeBitmap(cache.getPath())
                } else {
                    bmp = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher)
                }

            } else {
                bmp = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher)
            }

            // thumbData holds bytes rather than a Bitmap, so the chosen image is converted here.
            msg.thumbData = WXBitmapUtils.bmpToByteArray(bmp, true)
            val req = SendMessageToWX.Req()
            // A transaction string built from the "webPage" tag identifies this request to the
            // WeChat API.
            req.transaction = WXBitmapUtils.buildTransaction("webPage")
            req.message = msg
            // WXSceneSession sends to a single chat, whereas onWechatMomentsClick is identical
            // apart from using WXSceneTimeline.
            req.scene = SendMessageToWX.Req.WXSceneSession

            // wxAPI must already be set on MoreFun before any WeChat share, or the !! throws.
            MoreFun.wxAPI!!.sendReq(req)
        }
    }

    override fun onWeiboClick(topic: TopicDetailResponse) {
        // This is the same installed check as WeChat, keyed by "wb".
        val wbInstalled = SchemeInfo.shareExist("wb")
        if (!wbInstalled) {
            ToastUtil.show(activity.getString(R.string.share_wb_fail))
        } else {
            ToastUtil.show(R.string.open_wb)

            // 1. 初始化微博的分享消息
            val mediaObject = WebpageObject()
            // A fresh GUID marks this web-page object on each share.
            mediaObject.identify = Utility.generateGUID()
            mediaObject.title = topic.title
            mediaObject.description = topic.excerpt
            // 设置 Bitmap 类型的图片到网页对象里
            var bmp: Bitmap
            // The same thumbnail rule as the WeChat paths applies: the cached thumbUrl image when
            // available, the launcher icon otherwise.
            if (!StringUtils.isEmpty(activity.thumbUrl)) {
                val cache = FrescoCache.getCache(activity.thumbUrl!!, 80, 80, 1024)
                if (cache != null) {
                    bmp = ImageUtil.reSizeBitmap(cache.getPath())
                } else {
                    bmp = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher)
                }
            } else {
                bmp = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher)
            }
            mediaObject.setThumbImage(bmp)

            // actionUrl is built the same way as the WeChat link, and the title also serves as the
            // default text and as the text object below.
            mediaObject.actionUrl = NetworkController.getSharePostUrl() + topic.id!!
            mediaObject.defaultText = topic.title

            val textObject = TextObject()
            textObject.text = topic.title

            val weiboMessage = WeiboMultiMessage()
            weiboMessage.textObject = textObject
            weiboMessage.mediaObject = mediaObject

            val request = SendMultiMessageToWeiboRequest()

            // 用transaction唯一标识一个请求
            request.transaction = System.currentTimeMillis().toString()
            request.multiMessage = weiboMessage

            // 2. 准备授权信息和 access token
            val authInfo = AuthInfo(activity, MoreFun.wbAPPId, MoreFun.wbRedirectUrl, MoreFun.wbScope)
            // With no stored token the request goes out with an empty token string; otherwise the
            // saved token is reused.
            var accessToken: String = ""
            val storedToken = AccessTokenKeeper.readAccessToken(activity.applicationContext)
            if (storedToken != null) {
                accessToken = storedToken.getToken()
            }
            // 3. 发送请求消息到微博，唤起微博分享界面
            MoreFun.wbShareApi!!.sendRequest(activity, request, authInfo, accessToken,
                    object : WeiboAuthListener {
                        override fun onComplete(bundle: Bundle) {
                            // A completed authorization returns a bundle whose parsed token is
                            // written back through AccessTokenKeeper, so the next share reads it
                            // at step 2.
                            val newToken = Oauth2AccessToken.parseAccessToken(bundle)
                            AccessTokenKeeper.writeAccessToken(activity.applicationContext, newToken)

                        }

                        override fun onWeiboException(e: WeiboException) {

                        }

                        override fun onCancel() {

                        }
                    })
        }
    }

    override fun onWechatMomentsClick(topic: TopicDetailResponse) {
        val wxInstalled = SchemeInfo.shareExist("wx")
        if (!wxInstalled) {
            ToastUtil.show(activity.getString(R.string.share_wx_fail))
        } else {
            ToastUtil.show(R.string.open_wx)

            val webPage = WXWebpageObject()
            webPage.webpageUrl = NetworkController.getSharePostUrl() + topic.id!!

            val msg = WXMediaMessage(webPage)
            msg.title = topic.title
            msg.description = topic.excerpt

            var bmp: Bitmap
            if (!StringUtils.isEmpty(activity.thumbUrl)) {
                val cache = FrescoCache.getCache(activity.thumbUrl!!, 80, 80, 1024)
                if (cache != null) {
                    bmp = ImageUtil.reSizeBitmap(cache.getPath())
                } else {
                    bmp = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher)
                }
            } else {
                bmp = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher)
            }


            msg.thumbData = WXBitmapUtils.bmpToByteArray(bmp, true)
            val req = SendMessageToWX.Req()
            req.transaction = WXBitmapUtils.buildTransaction("webPage")
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneTimeline

            MoreFun.wxAPI!!.sendReq(req)
        }
    }

    override fun onMoreClick(topic: TopicDetailResponse) {
        val url = NetworkController.getSharePostUrl() + topic.id
        val title = topic.title

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share))
        // share_text is a format string that takes the title, the app name and the URL, in that
        // order.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.share_text),
                title, activity.getString(R.string.my_app_name), url))
        // NEW_TASK is set on the inner intent before createChooser wraps it in the system picker
        // titled share_to.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)))
    }

    override fun onCopyClick(topic: TopicDetailResponse) {
        val url = NetworkController.getSharePostUrl() + topic.id!!
        StringUtils.copy(url, activity)
        // After copying, a ShareDisplayEvent carrying false is posted on the default EventBus, and
        // then the success toast is shown.
        EventBus.getDefault().post(ShareDisplayEvent(false))
        ToastUtil.show(R.string.copy_success)
    }
}
