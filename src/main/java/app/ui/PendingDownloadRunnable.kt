package app.ui

import com.quamero.app.MainActivity
import com.quamero.app.R

import app.bravero.BraveroResult

/**
 * Re-enables the button of the flow given by [mode] and passes the scraper result [url] for [videoId]
 * on through the data repository.
 *
 * [mode] 0 = download flow, 1 = extraction flow.
 */
internal class PendingDownloadRunnable(
    private val activity : MainActivity,
    private val videoId  : String,
    private val url      : BraveroResult,
    private val mode     : Int
) : Runnable {
    /**
     * Touches view state, so it must run on the UI thread; callers post it with runOnUiThread.
     */
    override fun run() {
        when (mode) {
            0 -> {
                // Only the button of this flow is re-enabled and relabelled; the other flow's
                // button is left unchanged.
                activity.binding.downloadButton.isEnabled = true
                activity.binding.downloadButton.text      = activity.getString(R.string.download_bravero)

                // The argument order here differs from the extraction branch, and that order
                // selects a different LaunchActionLambda constructor.
                activity.dataRepository.guardedAction(activity, LaunchActionLambda(videoId, url, activity))
            }

            else -> {
                activity.binding.playButton.isEnabled = true
                activity.binding.playButton.text      = activity.getString(R.string.download_square)

                // Uses the (activity, url, videoId) order, which differs from the download branch.
                activity.dataRepository.guardedAction(activity, LaunchActionLambda(activity, url, videoId))
            }
        }
    }
}
