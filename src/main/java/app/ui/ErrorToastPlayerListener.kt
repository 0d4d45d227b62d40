/*
 * Logs every player error with its code name and message, then shows a long toast built from the
 * error_playing_video string, using "Unknown error" when the exception has no message.
 */
package app.ui

import android.util.Log
import android.widget.Toast
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.quamero.app.FullscreenVideoActivity
import com.quamero.app.R

class ErrorToastPlayerListener(private val activity: FullscreenVideoActivity) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        Log.e("FullscreenVideoActivity", "Player error: ${error.errorCodeName} - ${error.message}", error)
        Toast.makeText(activity, activity.getString(R.string.error_playing_video, error.message ?: "Unknown error"), Toast.LENGTH_LONG).show()
    }
}
