package app.ui

import android.util.Log

import com.quamero.app.MainActivity
import kotlinx.coroutines.CoroutineScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the redirect for [fileCode] on the IO dispatcher and hands the resolved value on to the UI thread.
 *
 * If an exception is thrown, the original [fileCode] is handed on instead.
 */
internal class RedirectResolver2(
    private val activity : MainActivity,
    private val fileCode : String
) : suspend (CoroutineScope) -> Unit {
    /** Lets the activity launch this task directly as a coroutine block. */
    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    suspend fun run() {
        try {
            // The redirect lookup runs on the IO dispatcher, off the main thread.
            val resolved = withContext(Dispatchers.IO) { resolveRedirectTask(activity, fileCode).run() }
            // Status code 1 carries the resolved value; view updates must happen on the UI thread.
            activity.runOnUiThread { StatusUpdater(activity, resolved, 1).run() }
        } catch (e: Exception) {
            Log.e("MainActivity", "Error resolving redirect: ${e.message}", e)
            // On failure, status code 2 is posted with the unresolved fileCode, so the UI still
            // gets a usable value.
            activity.runOnUiThread { StatusUpdater(activity, fileCode, 2).run() }
        }
    }
}
