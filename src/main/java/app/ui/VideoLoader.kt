/*
 * Uploads a link to a Bravero account off the main thread and hands the outcome to the UI. The
 * fetch runs on the IO dispatcher. Then the UI thread gets TaskRunnable kind 2 with the result, or
 * ErrorUiRunnable kind 0 with the exception.
 */
package app.ui

import app.bravero.ApiClient
import com.quamero.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadVideo(
    activity: MainActivity,
    apiKey: String,
    url: String
) {
    try {
        val apiService = ApiClient()
        val result = withContext(Dispatchers.IO) {
            FetchFilesJob(apiService, apiKey, url).invoke()
        }
        activity.runOnUiThread(TaskRunnable(2, activity, result))
    } catch (e: Exception) {
        activity.runOnUiThread(ErrorUiRunnable(activity, e, 0))
    }
}

/**
 * The coroutine block the add button launches for Bravero: [loadVideo] uploads [url] to the account
 * of [apiKey].
 */
class VideoLoader(
    private val activity: MainActivity,
    private val apiKey: String,
    private val url: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadVideo(activity, apiKey, url)
    }
}
