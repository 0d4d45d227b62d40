/*
 * Player listener that lets local files fail with a toast. Remote videos instead get a delayed
 * retry posted on the main handler until retryCount reaches maxRetries, and after that a give-up
 * toast. Reaching STATE_READY with playWhenReady set resets retryCount to 0.
 */
package app.ui

import android.util.Log
import android.widget.Toast
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.quamero.app.FullscreenVideoActivity
import com.quamero.app.R

class RetryingPlayerListener(private val activity: FullscreenVideoActivity) : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
        Log.e("FullscreenVideoActivity", "Player error: ${error.errorCodeName} - ${error.message}", error)
        
        // Local files cannot be re-extracted, so only report the error
        if (activity.isLocal) {
            Toast.makeText(activity, activity.getString(R.string.error_playing_video, error.message ?: "Unknown error"), Toast.LENGTH_LONG).show()
            return
        }

        // A retry needs budget left and something to re-extract from. For example, with maxRetries
        // 3, a retryCount of 2 retries but 3 gives up.
        if (activity.retryCount < activity.maxRetries && (activity.fileCode != null || activity.originalUrl != null)) {
            activity.mainHandler.postDelayed(FullscreenRunnable(activity, 1), activity.retryDelayMs)
        } else {
            Log.e("FullscreenVideoActivity", "Max retries reached, giving up")
            Toast.makeText(activity, activity.getString(R.string.error_max_retries_reached), Toast.LENGTH_LONG).show()
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playbackState == Player.STATE_READY && playWhenReady) {
            activity.retryCount = 0
        }
    }
}
