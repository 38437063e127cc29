/*
 * Reads WeChat, Weibo and LeanCloud settings from the app's manifest meta-data and sets up those
 * SDKs once, keeping the results in this singleton for other code to read. init stores the context
 * and then calls initWxWb, which creates the share APIs, sets the two login flags, starts
 * LeanCloud and finally records a device id. Until init has run, context is unset and the other
 * fields stay null or false.
 */
package com.calmevel.morefun

import android.content.Context
import android.content.pm.PackageManager
import com.avos.avoscloud.AVAnalytics
import com.avos.avoscloud.AVInstallation
import com.avos.avoscloud.AVOSCloud
import com.calmevel.morecore.global.ModuleInit
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.StringUtils
import com.sina.weibo.sdk.api.share.IWeiboShareAPI
import com.sina.weibo.sdk.api.share.WeiboShareSDK
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory
import java.util.UUID

/**
 * 第三方的初始化
 */
object MoreFun : ModuleInit {

  override fun init(context: Context) {
    // Must be assigned before anything reads the lateinit context, or that read throws.
    this.context = context
    initWxWb(this.context)
  }

  lateinit var context: Context

  var wxAPPId: String? = null
  var wxAPPKey: String? = null
  var wbAPPId: String? = null
  var wbRedirectUrl: String? = null
  var wbScope: String? = null
  var wxAPI: IWXAPI? = null
  var wbShareApi: IWeiboShareAPI? = null

  /**
   * Defaults to false and becomes true only when the matching meta-data string is exactly "1".
   */
  var allowWXLogin: Boolean = false
  var allowWBLogin: Boolean = false
  var leancloudId: String? = null
  var leancloudKey: String? = null

  /**
   * 初始化微信微博
   */
  fun initWxWb(context: Context) {
    try {
      // 微信
      wxAPPId = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("wechat_app_id")
      wxAPPKey = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("wechat_secret")
      wxAPI = WXAPIFactory.createWXAPI(context, wxAPPId, false)

      // 微博
      wbAPPId = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("weibo_app_id")
      wbRedirectUrl = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("weibo_redirect_url")
      wbScope = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("weibo_scope")
      wbShareApi = WeiboShareSDK.createWeiboAPI(context, wbAPPId)
      wbShareApi?.registerApp()

      //  判断是否允许进行微信登录/微博登录
      val wechatLogin = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("wechat_login")
      val weiboLogin = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("weibo_login")
      // For example, "1" gives true, while "true", "0" or a missing key (null) all give false.
      allowWXLogin = wechatLogin == "1"
      allowWBLogin = weiboLogin == "1"

      // leancloud
      leancloudId = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("leancloud_app_id")
      leancloudKey = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("leancloud_app_key")
      // LeanCloud has to be initialized before initDeviceId, because that step reads the current
      // AVInstallation.
      AVOSCloud.initialize(context, leancloudId, leancloudKey)
      AVAnalytics.enableCrashReport(context.applicationContext, false)
      AVOSCloud.setDebugLogEnabled(false)
      initDeviceId()
    } catch (ex: PackageManager.NameNotFoundException) {
      // Only NameNotFoundException is caught, and the steps after the throwing call are skipped.
      ex.printStackTrace()
    }
  }

  /**
   * Reuses the installation's objectId when it is non-empty; otherwise it assigns a random UUID as
   * the objectId. In both cases the id is saved to PreferencesStore.
   */
  private fun initDeviceId() {
    // 从云存储拿到deviceId
    var deviceId: String? = AVInstallation.getCurrentInstallation().objectId
    if (StringUtils.isEmpty(deviceId)) {
      deviceId = UUID.randomUUID().toString()
      AVInstallation.getCurrentInstallation().objectId = deviceId
      // The value is read back from the installation, so the stored id is whatever the
      // installation now holds, and it is saved only if it is non-empty.
      val objectId = AVInstallation.getCurrentInstallation().objectId
      if (!StringUtils.isEmpty(objectId)) PreferencesStore.setDeviceId(objectId)
    } else {
      PreferencesStore.setDeviceId(deviceId)
    }
  }
}
