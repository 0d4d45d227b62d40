package app.ui

import android.util.Log

import com.quamero.app.MainActivity
import kotlinx.coroutines.CoroutineScope

import analytics.Analytics
import app.bravero.BraveroScraper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Extracts the video URL for [videoId] using the Bravero scraper or the Drararen extractor
 * depending on the selected host, and posts the outcome to the UI thread. When the last allowed
 * attempt fails, the failure is reported to analytics.
 */
internal class VideoExtractionRetryTask(
    private val activity : MainActivity,
    private val videoId  : String
) : suspend (CoroutineScope) -> Unit {
    /** Lets the activity launch this task directly as a coroutine block. */
    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    suspend fun run() {
        try {
            // Same host split as the download task, but every status posted here uses codes 13–16.
            if (activity.selectedHost == "bravero") {
                val pageUrl = "https://bravero.com/d/$videoId"

                val result = withContext(Dispatchers.IO) {
                    BraveroPageFetch(BraveroScraper(), pageUrl).run()
                }

                // Nothing is logged to analytics on success in this flow.
                if (result.success && !result.cdnUrl.isNullOrEmpty()) {
                    // 1 = extraction flow
                    activity.runOnUiThread { PendingDownloadRunnable(activity, videoId, result, 1).run() }
                } else {
                    // Code 13 means the scraper reported failure or an empty cdnUrl.
                    activity.runOnUiThread { StatusUpdater(activity, videoId, 13).run() }
                }
            } else {
                val r = activity.drararenExtractor.extract(videoId, activity.siteUrl)

                r.onSuccess { url ->
                    if (!url.isNullOrEmpty()) {
                        // 1 = extraction flow
                        activity.runOnUiThread { PendingUrlDownloadRunnable(activity, url, videoId, 1).run() }
                    } else {
                        // Code 14 means the extractor succeeded with a null or empty URL.
                        activity.runOnUiThread { StatusUpdater(activity, videoId, 14).run() }
                    }
                }.onFailure { e ->
                    Log.e("MainActivity", "Error extracting video URL (attempt ${activity.playRetries}/${activity.maxRetries}): ${e.message}", e)

                    // Analytics records the failure only once playRetries has reached
                    // maxRetries, so earlier attempts stay silent; with maxRetries 3, only attempt
                    // 3 or later is reported.
                    if (activity.playRetries >= activity.maxRetries) {
                        Analytics.logExtractionResult(videoId, false)
                        Analytics.logError("video_extraction_failed", e.message ?: "Unknown error")
                    }

                    // Code 15 is posted on every failed attempt, whether or not it was the last.
                    activity.runOnUiThread { StatusUpdater(activity, videoId, 15).run() }
                }
            }
        } catch (e: Exception) {
            // Uncaught exceptions bypass the analytics report and post code 16 only.
            Log.e("MainActivity", "Error extracting video URL (attempt ${activity.playRetries}/${activity.maxRetries})", e)
            activity.runOnUiThread { StatusUpdater(activity, videoId, 16).run() }
        }
    }
}
