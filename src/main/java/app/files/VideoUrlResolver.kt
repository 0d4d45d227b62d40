/*
 * Resolves a playable stream URL for one file and starts playback through the fragment. resolve()
 * calls drararenExtractor.extractVideoUrl on the IO dispatcher and reads the Kotlin Result it
 * returns. A non-empty URL is passed, with the file id and context, to fragment.onPlayVideo. There
 * are three failure paths (an empty URL, a failed Result and a thrown exception), and each posts a
 * RetryExtract with a different last argument (0, 1, 2). Attachment is checked before the call,
 * after it and before every retry.
 */
package app.files

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Extracts the stream URL of a file on the IO dispatcher and hands it to the
 * player callback; on failure or an empty URL a retry is scheduled.
 */
internal class VideoUrlResolver(
    private val fragment: DrararenFilesFragment,
    private val context: Context,
    private val fileId: String,
    private val fileName: String,
) {
    /**
     * Nothing is fetched if the fragment is already detached; this check runs before the try, so
     * no retry is posted for it.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun resolve() {
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) {
            return
        }
        try {
            // Run network call on IO dispatcher
            val result = withContext(
                Dispatchers.IO,
            ) { fragment.drararenExtractor.extractVideoUrl(fileId, fileName) }

            // Check again after network call
            if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) {
                return
            }

            // The URL is copied out of onSuccess into a captured var, which is why the null check
            // and the later elvis are needed instead of a smart cast.
            var videoUrl: String? = null
            result.onSuccess { url ->
                videoUrl = url
            }

            if (result.isSuccess) {
                // A successful Result holding null or an empty string goes to the retry branch
                // instead of playback.
                if (!videoUrl.isNullOrEmpty()) {
                    // The lambda reads videoUrl only when it runs; the empty-string fallback only
                    // satisfies the type, since the check above has already excluded null.
                    val playVideo: () -> Unit = {
                        fragment.onPlayVideo?.invoke(videoUrl ?: "", fileId, context)
                    }
                    val activity = fragment.activity
                    // Without an activity, playback starts at once; otherwise the activity runner
                    // receives the activity and the lambda.
                    if (activity == null) {
                        playVideo()
                    } else {
                        fragment.activityRunner.runWithActivity(activity, playVideo)
                    }
                } else if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                    // Empty URL: retry without logging
                    fragment.mainHandler.postDelayed(
                        RetryExtract(fragment, fileId, fileName, 0),
                        fragment.retryDelayMs,
                    )
                }
            } else {
                // For a failed Result this holds the cause, so the log carries its message and
                // stack trace.
                val error = result.exceptionOrNull()
                Log.e(
                    "DrararenFilesFragment",
                    "Error extracting video URL " +
                        "(attempt ${fragment.renameAttempts}/${fragment.maxAttempts}): ${error?.message}",
                    error,
                )
                if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                    fragment.mainHandler.postDelayed(
                        RetryExtract(fragment, fileId, fileName, 1),
                        fragment.retryDelayMs,
                    )
                }
            }
        } catch (e: Exception) {
            // Throws from the extractor land here, as do throws from onPlayVideo when it runs
            // directly. Unlike the failure branch, the message text is not appended.
            Log.e(
                "DrararenFilesFragment",
                "Error extracting video URL " +
                    "(attempt ${fragment.renameAttempts}/${fragment.maxAttempts})",
                e,
            )
            if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                fragment.mainHandler.postDelayed(
                    RetryExtract(fragment, fileId, fileName, 2),
                    fragment.retryDelayMs,
                )
            }
        }
    }
}
