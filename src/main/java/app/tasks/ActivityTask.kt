package app.tasks

import android.app.Activity
import android.util.Log
import com.quamero.app.CustomInterstitialActivity

/**
 * Closes a screen from the UI thread, chosen by [kind]: 3 is the house-ad screen giving up after
 * its ad link could not be resolved (it is dismissed, so the action waiting for the ad still
 * runs); any other kind just finishes [activity].
 */
class ActivityTask(val activity: Activity, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // For kind 3 the activity must be a CustomInterstitialActivity, or this cast throws.
            3 -> {
                Log.w("CustomInterstitial", "Ad link could not be resolved, closing the ad")
                (activity as CustomInterstitialActivity).dismiss()
            }
            else -> activity.finish()
        }
    }
}
