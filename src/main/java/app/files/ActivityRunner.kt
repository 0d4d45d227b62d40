package app.files

import android.app.Activity

/**
 * Runs a block handed back by a background job on the activity's main thread.
 */
class ActivityRunner {
    fun runWithActivity(activity: Activity, block: () -> Unit) {
        // runOnUiThread runs the block at once when already on the UI thread; otherwise it posts
        // it.
        activity.runOnUiThread(block)
    }
}
