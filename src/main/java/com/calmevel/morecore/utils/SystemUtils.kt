/*
 * Gathers device, app, time, network, keyboard and launcher-shortcut information on a single
 * object. Each getter reads its source anew on every access.
 */
package com.calmevel.morecore.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.store.shared.PreferencesStore
import java.util.UUID

object SystemUtils {

	/**
	 * 获取设备ID
	 * @return  deviceId
	 */
	val deviceId: String get() = PreferencesStore.getDeviceId() ?: UUID.randomUUID().toString()

	/**
	 * 获取设备名
	 * @return  $(MANUFACTURER)_$(PRODUCT)_$(MODEL)
	 */
	val deviceName: String get() = "${Build.MANUFACTURER}_${Build.PRODUCT}_${Build.MODEL}"


	/**
	 * 获取设备系统
	 * @return	SDK_VERSION
	 */
	val deviceSystem: String get() = "SDK-${Build.VERSION.SDK_INT}_SYSTEM-${Build.VERSION.RELEASE}"


	/**
	 * 获取 App 版本号
	 */
	val appVersion: String
		get() = try {
			// Any failure while reading package info yields the version "0".
			val packageManager = MoreCore.context.packageManager
			val packageInfo = packageManager.getPackageInfo(MoreCore.context.packageName, 0)
			packageInfo.versionName
		} catch (e: Exception) {
			"0"
		}

	fun getTime(t : Double) : Long{
		// Converts seconds to milliseconds, truncating toward zero: 1.5 gives 1500, 0.0004 gives
		// 0.
		return  (1000 * t).toLong()
	}


	/**
	 * 获取当前时间。单位：毫秒。
	 * @return 系统当前的时间
	 */
	val currentTime: Long
		get() = System.currentTimeMillis()

	/**
	 * 检查是否有网络
	 */
	fun isNetworkAvailable(context: Context?): Boolean {
		// A null context or no active network both report false.
		return if (context != null) {
			val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val info = cm.activeNetworkInfo
			if (info != null) {
				info.isAvailable
			} else
				false
		} else
			false
	}

	fun isShownKeyBoard(view: View?): Boolean {
		return if (view == null)
			false
		else {
			val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			inputManager.isActive(view)
		}
	}

	/**
	 * 获取桌面快捷方式有没有
	 * @param title
	 * @return
	 */
	fun hasShortcut(title: String): Boolean {
		var result = false

		val cr = MoreCore.context.contentResolver
		val authority = "com.android.launcher.settings"
		// Queries the launcher settings favorites table for rows whose title matches exactly; any
		// row means true, a null cursor or zero rows means false.
		val contentUri = Uri.parse("content://" + authority + "/favorites?notify=true")
		val c = cr.query(contentUri, arrayOf("title", "iconResource"), "title=?", arrayOf(title), null)
		if (c != null && c.count > 0) {
			System.out.println("已创建")
			result = true
			c.close()
		}
		return result
	}
}
