/*
 * Checks through the application context whether runtime permissions are still missing;
 * lacksPermissions stops at the first denied one.
 */
package com.calmevel.morecore.utils

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

/**
 * 权限检测器
 */
class PermissionsChecker(context: Context) {
    /**
     * Only the application context is kept, so the checker does not hold an activity alive.
     */
    private val context: Context = context.applicationContext

    /**
     * Whether any of the permissions is not granted.
     */
    fun lacksPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return true
            }
        }
        // With no permissions passed, the loop never runs and the result is false.
        return false
    }
}
