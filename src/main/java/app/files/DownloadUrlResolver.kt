/*
 * Turns a file id into a download link for the files fragment and passes it on. resolve() reads
 * the API login and key from the "app_settings" preferences and runs selection.fetchDownloadUrl on
 * the IO dispatcher. Back on the calling dispatcher, it invokes fragment.onDownloadClicked with
 * the link, the file's name and the id. Attachment (isAdded, not detached, non-null binding) is
 * rechecked after the network call and before each toast or retry, because the fragment may go
 * away while the request is in flight. Failed results and thrown exceptions both log and post a
 * RetryDownloadLink to the fragment's main handler.
 */
package app.files

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.drararen.model.DrararenFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Requests a file's download link on the IO dispatcher and hands it to the
 * download callback; on failure a retry is scheduled on the main handler.
 */
internal class DownloadUrlResolver(
    private val fragment: DrararenFilesFragment,
    private val appContext: Context,
    private val fileId: String,
    private val file: DrararenFile,
) {
    /**
     * Returns with no effect if the fragment is already gone; this check sits outside the try, so
     * no retry is scheduled for it.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun resolve() {
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) {
            return
        }
        try {
            val sharedPref = appContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            // A missing key yields the empty default, and the elvis turns a platform null into an
            // empty string, so both values are non-null.
            val apiLogin = sharedPref.getString("drararen_api_login", "") ?: ""
            val apiKey = sharedPref.getString("drararen_api_key", "") ?: ""

            // If either value is empty, the method stops here with a toast asking for API keys,
            // and no request or retry is made.
            if (apiLogin.isEmpty() || apiKey.isEmpty()) {
                if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                    Toast.makeText(
                        appContext,
                        appContext.getString(R.string.toast_fill_api_keys),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
                return
            }

            // Run network call on IO dispatcher
            val result = withContext(
                Dispatchers.IO,
            ) { fragment.selection.fetchDownloadUrl(apiLogin, apiKey, fileId) }

            // Check again after network call
            if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) {
                return
            }

            val response = result.data
            // Success needs both the flag and non-null data; a success flag with null data falls
            // to the retry branch.
            if (result.success && response != null) {
                // Wrapped in a lambda so the same action can run directly or through the activity
                // runner; if onDownloadClicked is unset, nothing happens.
                val openDownload: () -> Unit = {
                    fragment.onDownloadClicked?.invoke(response, file.name, fileId)
                }
                val activity = fragment.activity
                // With no activity, the callback runs immediately in this coroutine; otherwise it
                // is handed to fragment.activityRunner along with the activity.
                if (activity == null) {
                    openDownload()
                } else {
                    fragment.activityRunner.runWithActivity(activity, openDownload)
                }
            } else {
                Log.e(
                    "DrararenFilesFragment",
                    "Error getting download URL " +
                        "(attempt ${fragment.actionAttempts}/${fragment.maxAttempts}): ${result.message}",
                )
                if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                    // The last RetryDownloadLink argument is 0 on this path and 1 on the exception
                    // path below, which keeps the two failure causes apart.
                    fragment.mainHandler.postDelayed(
                        RetryDownloadLink(fragment, file, fileId, 0),
                        fragment.retryDelayMs,
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(
                "DrararenFilesFragment",
                "Error getting download URL (attempt ${fragment.actionAttempts}/" +
                    "${fragment.maxAttempts}): ${e.message}",
                e,
            )
            if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                fragment.mainHandler.postDelayed(
                    RetryDownloadLink(fragment, file, fileId, 1),
                    fragment.retryDelayMs,
                )
            }
        }
    }
}
