package app.files

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import app.drararen.model.BraveroFile
import com.quamero.app.R

import kotlinx.coroutines.launch

/**
 * Posted by downloadStarter after a failed attempt (kind 0 no CDN URL, 1 an exception): starts
 * the download again, counted like the fragment's download action (downloadAttempts) up to
 * MAX_ACTIONS.
 */
internal fun downloadRetry(fragment: BraveroFilesFragment, file: BraveroFile, kind: Int): Runnable = Runnable {
    // A fragment or view gone since the post turns the retry into a no-op.
    if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return@Runnable
    val context = fragment.context ?: return@Runnable
    // hasAttemptsLeft has already told the user. The reset lets the next tap start again from
    // zero.
    if (!hasAttemptsLeft(fragment, context, fragment.downloadAttempts)) {
        fragment.downloadAttempts = 0
        return@Runnable
    }
    // Counted before announcing, so the first retry reads 1 of MAX_ACTIONS.
    fragment.downloadAttempts++
    announceRetry(context, fragment.downloadAttempts, fragment.MAX_ACTIONS, "download", kind)
    val appContext = context.applicationContext
    fragment.viewLifecycleOwner.lifecycleScope.launch {
        downloadStarter(fragment, file, appContext)
    }
}

/**
 * Posted by videoPlayerOpener after a failed attempt (kind 0 no CDN URL, 1 an exception): opens
 * the player again, counted like the fragment's play action (playAttempts) up to MAX_ACTIONS.
 */
internal fun videoRetry(fragment: BraveroFilesFragment, fileCode: String, kind: Int): Runnable = Runnable {
    if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return@Runnable
    val context = fragment.context ?: return@Runnable
    if (!hasAttemptsLeft(fragment, context, fragment.playAttempts)) {
        fragment.playAttempts = 0
        return@Runnable
    }
    fragment.playAttempts++
    announceRetry(context, fragment.playAttempts, fragment.MAX_ACTIONS, "play", kind)
    fragment.viewLifecycleOwner.lifecycleScope.launch {
        // Passes the fragment's context, where downloadRetry passes the application context.
        videoPlayerOpener(fragment, fileCode, context)
    }
}

/**
 * False, after telling the user, once the action has used all its attempts.
 */
private fun hasAttemptsLeft(fragment: BraveroFilesFragment, context: Context, count: Int): Boolean {
    // A count equal to MAX_ACTIONS already means no attempts are left.
    if (count >= fragment.MAX_ACTIONS) {
        Toast.makeText(context, context.getString(R.string.browser_max_actions), Toast.LENGTH_LONG).show()
        return false
    }
    return true
}

private fun announceRetry(context: Context, count: Int, max: Int, action: String, kind: Int) {
    Log.w(
        "BraveroFilesFragment",
        "Retrying $action after " + (if (kind == 0) "no CDN URL" else "an error") + " (attempt $count/$max)",
    )
    Toast.makeText(context, context.getString(R.string.browser_action_num, count, max), Toast.LENGTH_SHORT).show()
}
