package app.files

import android.util.Log
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.quamero.app.R

import kotlinx.coroutines.launch

/**
 * Posted by VideoUrlResolver after a failed extraction: runs the resolver again for the same
 * file, counting against the fragment's renameAttempts (the counter VideoUrlResolver reports),
 * until maxAttempts is reached. kind tells what failed: 0 an empty URL, 1 a failed result, 2 a
 * thrown exception.
 */
class RetryExtract(
    private val fragment: DrararenFilesFragment,
    private val fileId: String,
    private val fileName: String,
    private val kind: Int
) : Runnable {
    override fun run() {
        // The fragment or its view may be gone by the time this runs. The retry then does nothing,
        // and the counter is left as it is.
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return
        val ctx = fragment.context ?: return

        // Checked before counting. With maxAttempts 3, retries 1 to 3 run, and the fourth call
        // shows the error and resets.
        if (fragment.renameAttempts >= fragment.maxAttempts) {
            // Out of attempts: the counter starts over for the next tap.
            fragment.renameAttempts = 0
            Toast.makeText(ctx, ctx.getString(R.string.error_max_retries_reached), Toast.LENGTH_LONG).show()
            return
        }
        fragment.renameAttempts++
        val reason = when (kind) {
            0 -> "an empty URL"
            1 -> "a failed extraction"
            else -> "an error"
        }
        Log.w(
            "DrararenFilesFragment",
            "Retrying video URL after $reason (attempt ${fragment.renameAttempts}/${fragment.maxAttempts})",
        )
        Toast.makeText(
            ctx,
            ctx.getString(R.string.retry_attempt, fragment.renameAttempts, fragment.maxAttempts),
            Toast.LENGTH_SHORT,
        ).show()

        fragment.viewLifecycleOwner.lifecycleScope.launch {
            // Tied to the view's lifecycle, so the retry is cancelled with the view. Unlike
            // RetryDownloadLink, this passes the fragment's own context.
            VideoUrlResolver(fragment, ctx, fileId, fileName).resolve()
        }
    }
}
