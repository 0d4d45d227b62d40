/*
 * Applies a Bravero scrape outcome to the screen when run, which happens on the UI thread: kind 0
 * shows the video info, and any other kind shows the result's error, or a generic one, as a short
 * toast. Both paths hide the progress bar and restore the load button.
 */
package app.ui

import android.view.View
import android.widget.Toast
import app.bravero.BraveroResult
import com.quamero.app.MainActivity
import com.quamero.app.R

class ExtractionResultUpdater(
    private val activity: MainActivity,
    private val result: BraveroResult,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                activity.binding.progressBar.visibility = View.GONE
                // Missing fields get fallbacks, an empty URL and a default title, so bindVideoInfo
                // never receives null text.
                val downloadUrl = result.cdnUrl ?: ""
                val title = result.title ?: "Bravero Video"
                MainActivity.bindVideoInfo(activity, DownloadLink(
                    downloadUrl = downloadUrl,
                    title = title,
                    thumbnailUrl = result.thumbnailUrl
                ))
                activity.binding.analyzeButton.text = activity.getString(R.string.load_video_button)
                activity.binding.analyzeButton.isEnabled = true
            }
            else -> {
                activity.binding.progressBar.visibility = View.GONE
                activity.binding.analyzeButton.text = activity.getString(R.string.load_video_button)
                activity.binding.analyzeButton.isEnabled = true
                val errorMsg = result.error ?: activity.getString(R.string.error_unknown)
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
