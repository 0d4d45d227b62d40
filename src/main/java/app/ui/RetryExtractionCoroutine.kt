/*
 * Suspend routine that re-extracts a stream URL for the activity's video and hands the result to
 * the UI thread. It uses the URL scraper when originalUrl contains either host substring
 * (case-insensitive), and otherwise the file-code extractor with baseUrl. Failure, or no source at
 * all, posts a FullscreenRunnable code instead.
 */
package app.ui

import android.util.Log
import com.quamero.app.FullscreenVideoActivity

class RetryExtractionCoroutine(private val activity: FullscreenVideoActivity) {

    suspend fun retryExtraction() {
        try {
            var newVideoUrl: String? = null

            // Bravero links go through the URL extractor, everything else through the file code
            if (activity.originalUrl != null && 
                (activity.originalUrl!!.lowercase().contains("bravero") || 
                 activity.originalUrl!!.lowercase().contains("dsdood"))) {
                
                val result = activity.urlExtractor.scrape(activity.originalUrl!!)
                // A scrape only counts when it reports success and a non-empty cdnUrl; otherwise
                // newVideoUrl stays null.
                if (result.success && !result.cdnUrl.isNullOrEmpty()) {
                    newVideoUrl = result.cdnUrl
                }
            } else if (activity.fileCode != null) {
                val result = activity.drararenExtractor.extract(activity.fileCode!!, activity.baseUrl)
                result.onSuccess { newVideoUrl = it }
            }

            // Treats both null and an empty string as failure.
            if (!newVideoUrl.isNullOrEmpty()) {
                activity.videoUrl = newVideoUrl
                activity.runOnUiThread(TaskRunnable(1, activity, activity.videoUrl))
            } else {
                activity.runOnUiThread(FullscreenRunnable(activity, 3))
            }
        } catch (e: Exception) {
            Log.e("FullscreenVideoActivity", "Error during retry extraction", e)
            activity.runOnUiThread(FullscreenRunnable(activity, 4))
        }
    }
}
