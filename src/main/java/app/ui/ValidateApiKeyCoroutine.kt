/*
 * Checks an API key off the UI thread and posts the outcome to the settings screen:
 * DispatchRunnable kind 0 with the result, or kind 1 with any exception.
 */
package app.ui

import app.api.ApiResult
import app.api.BraveroClient
import com.quamero.app.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ValidateApiKeyCoroutine(
    val activity: SettingsActivity,
    val apiKey: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            val repository = BraveroClient()
            // A value that is not an ApiResult throws here too and is reported as kind 1.
            val result = withContext(Dispatchers.IO, AccountFetchCoroutine(repository, apiKey)) as ApiResult
            activity.runOnUiThread(DispatchRunnable(activity, result, apiKey, 0))
        } catch (exception: Exception) {
            activity.runOnUiThread(DispatchRunnable(activity, exception, apiKey, 1))
        }
    }
}
