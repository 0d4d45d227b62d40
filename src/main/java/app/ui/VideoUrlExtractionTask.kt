package app.ui

import android.util.Log

import com.quamero.app.MainActivity
import kotlinx.coroutines.CoroutineScope

import analytics.Analytics
import app.bravero.BraveroScraper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Extracts the video URL for [videoId] for a download, using the Bravero scraper or the
 * Drararen extractor depending on the selected host, and posts the outcome to the UI thread.
 */
internal class VideoUrlExtractionTask(
    private val activity : MainActivity,
    private val videoId  : String
) : suspend (CoroutineScope) -> Unit {
    /** Lets the activity launch this task directly as a coroutine block. */
    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    suspend fun run() {
        try {
            // Any host value other than "bravero" goes to the Drararen extractor.
            if (activity.selectedHost == "bravero") {
                val pageUrl = "https://bravero.com/d/$videoId"

                // The scrape runs on the IO dispatcher so the main thread is not blocked.
                val result = withContext(Dispatchers.IO) {
                    BraveroPageFetch(BraveroScraper(), pageUrl).run()
                }

                // A success flag alone is not enough; an empty cdnUrl is reported as failure code
                // 5.
                if (result.success && !result.cdnUrl.isNullOrEmpty()) {
                    // 0 = download flow
                    Analytics.logExtractionResult(videoId, true)
                    // A success is logged to analytics before the UI hand-off; failures here are
                    // not.
                    activity.runOnUiThread { PendingDownloadRunnable(activity, videoId, result, 0).run() }
                } else {
                    activity.runOnUiThread { StatusUpdater(activity, videoId, 5).run() }
                }
            } else {
                // Returns a Result, so extraction errors reach onFailure instead of the catch
                // below.
                val r = activity.drararenExtractor.extract(videoId, activity.siteUrl)
                r.onSuccess { url ->
                    if (!url.isNullOrEmpty()) {
                        // 0 = download flow
                        Analytics.logExtractionResult(videoId, true)
                        activity.runOnUiThread { PendingUrlDownloadRunnable(activity, url, videoId, 0).run() }
                    } else {
                        // Code 6 means the extraction succeeded but gave a null or empty URL.
                        activity.runOnUiThread { StatusUpdater(activity, videoId, 6).run() }
                    }
                }.onFailure { e ->
                    Log.e("MainActivity", "Error extracting video URL for download (attempt ${activity.downloadRetries}/${activity.maxRetries}): ${e.message}", e)
                    // Code 7 is an extractor failure; the log shows the Bravero retry counter
                    // even on this branch.
                    activity.runOnUiThread { StatusUpdater(activity, videoId, 7).run() }
                }
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Error extracting video URL for download (attempt ${activity.downloadRetries}/${activity.maxRetries})", e)
            // Code 8 covers exceptions thrown outside the Result, such as scraper or dispatcher
            // errors.
            activity.runOnUiThread { StatusUpdater(activity, videoId, 8).run() }
        }
    }
}
