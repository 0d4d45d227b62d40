package app.ui

import app.bravero.DrararenApiService
import com.quamero.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Same shape as loadVideo, but for the source API: the network call runs on IO and the outcome is
 * posted to the UI.
 */
suspend fun loadSource(
    activity: MainActivity,
    login: String,
    apiKey: String,
    url: String
) {
    try {
        val api = DrararenApiService()
        val result = withContext(Dispatchers.IO) {
            fetchSource(api, login, apiKey, url)
        }
        activity.runOnUiThread(TaskRunnable(3, activity, result))
    } catch (e: Exception) {
        // Failures here use error kind 1, which keeps them apart from the video loader's kind 0.
        activity.runOnUiThread(ErrorUiRunnable(activity, e, 1))
    }
}

/**
 * The coroutine block the add button launches for Drararen: [loadSource] sends [url] as a remote
 * upload to the account of [apiLogin] and [apiKey].
 */
class SourceLoader(
    private val activity: MainActivity,
    private val apiLogin: String,
    private val apiKey: String,
    private val url: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadSource(activity, apiLogin, apiKey, url)
    }
}
