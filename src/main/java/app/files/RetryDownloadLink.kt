package app.files

import android.util.Log
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import app.drararen.model.DrararenFile
import com.quamero.app.R

import kotlinx.coroutines.launch

/**
 * Posted by DownloadUrlResolver after a failed attempt: runs the resolver again for the same
 * file, counting against the fragment's actionAttempts, until maxAttempts is reached. kind tells
 * what failed: 0 an unsuccessful result, 1 a thrown exception.
 */
class RetryDownloadLink(
    private val fragment: DrararenFilesFragment,
    private val file: DrararenFile,
    private val fileId: String,
    private val kind: Int
) : Runnable {
    override fun run() {
        // The fragment or its view may be gone by the time this runs. The retry then does nothing,
        // and the counter is left as it is.
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return
        val ctx = fragment.context ?: return

        // Checked before counting. With maxAttempts 3, retries 1 to 3 run, and the fourth call
        // shows the error and resets.
        if (fragment.actionAttempts >= fragment.maxAttempts) {
            // Out of attempts: the counter starts over for the next tap.
            fragment.actionAttempts = 0
            Toast.makeText(ctx, ctx.getString(R.string.code_action_empty), Toast.LENGTH_LONG).show()
            return
        }
        fragment.actionAttempts++
        Log.w(
            "DrararenFilesFragment",
            "Retrying download link after " + (if (kind == 0) "an unsuccessful result" else "an error") +
                " (attempt ${fragment.actionAttempts}/${fragment.maxAttempts})",
        )
        Toast.makeText(
            ctx,
            ctx.getString(R.string.retry_attempt, fragment.actionAttempts, fragment.maxAttempts),
            Toast.LENGTH_SHORT,
        ).show()

        // The resolver is handed the application context, not the fragment's.
        val appContext = ctx.applicationContext
        // Tied to the view's lifecycle, so the retry is cancelled when the view is destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            DownloadUrlResolver(fragment, appContext, fileId, file).resolve()
        }
    }
}
