/*
 * Tracks open activities plus a current one; clearActivities finishes and removes each, newest
 * first, and resets the current reference.
 */
package com.calmevel.morecore.global

import android.app.Activity

object ActivityTask {
    var currentActivity: Activity? = null

    private val activityList = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activityList.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityList.remove(activity)
    }

    fun clearActivities() {
        currentActivity = null
        // Iterating indices backwards means each removal never shifts an entry still to be
        // visited.
        for (i in activityList.indices.reversed()) {
            val activity: Activity = activityList[i]
            activity.finish()
            activityList.remove(activity)
        }
        if (activityList.size == 0) {
            activityList.clear()
        }
    }
}
