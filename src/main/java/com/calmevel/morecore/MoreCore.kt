/*
 * Keeps the Context passed to init and uses it to read this app's version name and the name of the
 * process it runs in; init must run before either lookup, since context is lateinit.
 */
package com.calmevel.morecore

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import com.calmevel.morecore.global.ModuleInit

object MoreCore : ModuleInit {
	lateinit var context: Context

	override fun init(context: Context) {
		this.context = context
	}

	/**
	 *获取当前应用的版本名
	 * @return 当前应用的版本名
	 */
	fun getVersionName(): String? {
		val manager = context.packageManager
		var name: String? = null
		try {
			val info = manager.getPackageInfo(context.packageName, 0)
			name = info.versionName
		} catch (e: PackageManager.NameNotFoundException) {
			e.printStackTrace()
		}
		// Null if the package lookup failed.
		return name
	}

	fun getApplicationId(): String {
		var processName = ""
		val pid = android.os.Process.myPid()
		val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		for (appProcess in activityManager.runningAppProcesses) {
			if (appProcess.pid == pid) {
				processName = appProcess.processName
				break
			}
		}
		// Empty if no running process has this pid.
		return processName
	}

}
