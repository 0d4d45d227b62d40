/*
 * Runs one UI step for a message that is either a URL for the URL field or a link handed to the
 * activity's download or play routines. Kinds 0 to 2 update the field and button and may restart
 * loading. The rest call tryDownload or tryPlay either at once or, for the delayed kinds, one
 * retryDelayMs later through the activity's handler. Each delayed step posts a new StatusUpdater
 * of a direct kind instead of itself, so a chain waits for at most one delay.
 */
package app.ui

import android.view.View
import android.widget.Toast
import com.quamero.app.MainActivity
import com.quamero.app.R

// kind selects the UI step; several kinds only re-post another kind after the retry delay
class StatusUpdater(
    private val activity: MainActivity,
    private val message: String,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // This kind only replaces the field text and leaves the button and progress bar as
            // they are.
            0 -> activity.binding.urlEditText.setText(message)
            1 -> {
                activity.binding.urlEditText.setText(message)
                activity.binding.analyzeButton.isEnabled = true
                activity.binding.analyzeButton.text = activity.getString(R.string.load_video_button)
                // loadVideoFromUrl runs only after the button has been reset to its idle label and
                // enabled state.
                activity.loadVideoFromUrl(message)
            }
            2 -> {
                activity.binding.analyzeButton.isEnabled = true
                activity.binding.analyzeButton.text = activity.getString(R.string.load_video_button)
                activity.binding.progressBar.visibility = View.GONE
                val err = "Redirect error"
                Toast.makeText(activity, activity.getString(R.string.error_format, err), Toast.LENGTH_SHORT).show()
                // The error toast is shown, but loading still continues with the message as the
                // URL.
                activity.loadVideoFromUrl(message)
            }
            3 -> {
                activity.tryDownload(message)
            }
            4 -> {
                activity.tryDownload(message)
            }
            // Delayed kinds chain to a terminal kind: 5 leads to 9, 6 to 4, 7 to 10 and 8 to 3,
            // which all call tryDownload.
            5 -> activity.handler.postDelayed(
                StatusUpdater(activity, message, 9),
                activity.retryDelayMs
            )
            6 -> activity.handler.postDelayed(
                StatusUpdater(activity, message, 4),
                activity.retryDelayMs
            )
            7 -> activity.handler.postDelayed(
                StatusUpdater(activity, message, 10),
                activity.retryDelayMs
            )
            8 -> activity.handler.postDelayed(
                StatusUpdater(activity, message, 3),
                activity.retryDelayMs
            )
            9 -> {
                activity.tryDownload(message)
            }
            10 -> {
                activity.tryDownload(message)
            }
            11 -> {
                activity.tryPlay(message)
            }
            12 -> {
                activity.tryPlay(message)
            }
            // Kinds 13 to 16 lead to 12, 17, 18 and 11; these all reach tryPlay, and 18
            // falls to the else branch.
            13 -> activity.handler.postDelayed(
                StatusUpdater(activity, message, 12),
                activity.retryDelayMs
            )
            14 -> activity.handler.postDelayed(
                StatusUpdater(activity, message, 17),
                activity.retryDelayMs
            )
            15 -> activity.handler.postDelayed(
                StatusUpdater(activity, message, 18),
                activity.retryDelayMs
            )
            16 -> activity.handler.postDelayed(
                StatusUpdater(activity, message, 11),
                activity.retryDelayMs
            )
            17 -> {
                activity.tryPlay(message)
            }
            else -> {
                activity.tryPlay(message)
            }
        }
    }
}
