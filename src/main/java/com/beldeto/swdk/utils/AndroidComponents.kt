/*
 * Keeps the current Activity only through a weak reference, so reads return null once the Activity
 * has been collected.
 */
package com.beldeto.swdk.utils

import android.app.Activity
import java.lang.ref.WeakReference

object AndroidComponents {
    private var weakCurrentActivity: WeakReference<Activity>? = null
    fun setCurrentActivity(activity: Activity) {
        weakCurrentActivity = WeakReference(activity)
    }

    val currentActivity: Activity?
        get() = weakCurrentActivity?.get()
}
