package app.ui

import android.util.Log

import com.quamero.app.MainActivity
import kotlinx.coroutines.CoroutineScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the redirect for [url] on the IO dispatcher and hands the resolved value on to the UI thread.
 *
 * If an exception is thrown, the original [url] is handed on instead.
 */
internal class ApiRedirectResolver(
    private val activity: MainActivity,
    private val url: String
) : suspend (CoroutineScope) -> Unit {
    /** Lets the activity launch this task directly as a coroutine block. */
    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    suspend fun run() {
        try {
            // The redirect lookup runs on the IO dispatcher, off the main thread.
            val resolved = withContext(Dispatchers.IO) { resolveRedirectTask(activity, url).run() }
            // Status code 1 carries the resolved value; view updates must happen on the UI thread.
            activity.runOnUiThread { StatusUpdater(activity, resolved, 1).run() }
        } catch (e: Exception) {
            Log.e("MainActivity", "Error resolving redirect: ${e.message}", e)
            // On failure, status code 2 is posted with the unresolved url, so the UI still
            // gets a usable value.
            activity.runOnUiThread { StatusUpdater(activity, url, 2).run() }
        }
    }
}
