/*
 * Keeps an in-memory list of open activities and finishes them by exact class. Every finish goes
 * through finish(), which drops the activity from the list before calling Activity.finish.
 */
package com.ixbebex.commonlibrary.util

import android.app.Activity

/**
 * The stack of open activities, which BaseActivity adds to and removes from.
 */
object ActivityManager {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun getAllSize(): Int = activities.size

    /**
     * Matches the exact class only, so a subclass of cls does not count.
     */
    fun hasActivity(cls: Class<*>): Boolean = activities.any { it.javaClass == cls }

    /** Finishes every open activity of this class. */
    fun finishActivity(cls: Class<*>) {
        activities.filter { it.javaClass == cls }.forEach { finish(it) }
    }

    /** Finishes every open activity but those of this class. */
    fun finishExceptActivity(cls: Class<*>) {
        activities.filter { it.javaClass != cls }.forEach { finish(it) }
    }

    @JvmStatic
    fun finishAllActivity() {
        // Iterates over a copy because finish() removes items from the list being walked.
        activities.toList().forEach { finish(it) }
    }

    private fun finish(activity: Activity) {
        activities.remove(activity)
        // Skips activities that are already finishing, so finish() is not called on them twice.
        if (!activity.isFinishing) {
            activity.finish()
        }
    }
}
