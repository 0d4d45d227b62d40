package app.ui

import com.quamero.app.MainActivity
import com.quamero.app.R

/**
 * Re-enables the button of the flow given by [mode] and passes the extracted video [url] for [videoId]
 * on through the data repository.
 *
 * [mode] 0 = download flow, 1 = extraction flow.
 */
internal class PendingUrlDownloadRunnable(
    private val activity : MainActivity,
    private val url      : String,
    private val videoId  : String,
    private val mode     : Int
) : Runnable {
    /**
     * Must run on the UI thread because it changes the buttons.
     */
    override fun run() {
        when (mode) {
            0 -> {
                activity.binding.downloadButton.isEnabled = true
                activity.binding.downloadButton.text      = activity.getString(R.string.download_bravero)

                // The (videoId, url, activity) order selects the download-flow PlayVideoLambda
                // constructor.
                activity.dataRepository.guardedAction(activity, PlayVideoLambda(videoId, url, activity))
            }

            else -> {
                activity.binding.playButton.isEnabled = true
                activity.binding.playButton.text      = activity.getString(R.string.download_square)

                // The (activity, url, videoId) order selects the extraction-flow constructor.
                activity.dataRepository.guardedAction(activity, PlayVideoLambda(activity, url, videoId))
            }
        }
    }
}
