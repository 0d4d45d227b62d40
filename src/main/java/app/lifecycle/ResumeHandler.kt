// AD SERVICE STAND-IN: the ad service's resume hook (an ad shown when a main screen comes back) is not rebuilt; it shows no ad.
package app.lifecycle

import android.app.Activity
import android.util.Log

/**
 * Stand-in for the ad service's resume handler, which ActivityLifecycleTracker calls when one of
 * the four main screens resumes. No ad is loaded or shown: the call is logged and the screen
 * carries on as if no ad was due.
 */
class ResumeHandler private constructor() {

    /**
     * [showNow] is passed on as the tracker gives it; with no ad service behind this stand-in it
     * only appears in the log line.
     */
    fun onResume(activity: Activity, showNow: Boolean) {
        // Only logs; the activity is not kept after the call.
        Log.d(TAG, "${activity.javaClass.simpleName} resumed (showNow=$showNow): no ad service, nothing shown")
    }

    companion object {
        private const val TAG = "ResumeHandler"

        /**
         * Volatile together with the second null check inside synchronized: concurrent first calls
         * make one instance, and other threads see it fully built.
         */
        @Volatile
        private var instance: ResumeHandler? = null

        /** One handler for the whole process, made on first use. */
        @JvmStatic
        fun getInstance(): ResumeHandler =
            instance ?: synchronized(this) {
                instance ?: ResumeHandler().also { instance = it }
            }
    }
}
