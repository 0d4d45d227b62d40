package app.ui

import app.bravero.DrararenApiService
import com.quamero.app.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Same shape as loadVideo, but for the source API: the network call runs on IO and the outcome is
 * posted to the UI.
 */
suspend fun loadSource(
    activity: MainActivity,
    url: String,
    referer: String,
    origin: String
) {
    try {
        val api = DrararenApiService()
        val result = withContext(Dispatchers.IO) {
            fetchSource(api, url, referer, origin)
        }
        activity.runOnUiThread(TaskRunnable(3, activity, result))
    } catch (e: Exception) {
        // Failures here use error kind 1, which keeps them apart from the video loader's kind 0.
        activity.runOnUiThread(ErrorUiRunnable(activity, e, 1))
    }
}
