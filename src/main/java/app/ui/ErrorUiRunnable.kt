/*
 * Restores MainActivity's controls after a failed operation and reports the error by toast and
 * log, with errorType choosing which controls to reset. Because it touches views, it must run on
 * the main thread, for example when posted through runOnUiThread.
 */
package app.ui

import android.util.Log
import android.view.View
import android.widget.Toast

import com.quamero.app.MainActivity
import com.quamero.app.R
import analytics.Analytics

/**
 * Runnable para actualizar UI con errores
 */
class ErrorUiRunnable(
    private val activity: MainActivity,
    private val error: Exception,
    private val errorType: Int
) : Runnable {
    override fun run() {
        // Types 0 and 1 both re-enable the add button and reset its label, differing only in the
        // log text and in the analytics event that type 1 sends; any other value resets the video
        // loading controls.
        when (errorType) {
            0 -> {
                activity.binding.addToMyFilesButton.isEnabled = true
                activity.binding.addToMyFilesButton.text = activity.getString(R.string.add_to_my_files)
                // A null message shows as Unknown error here, but as empty text in the loading
                // branch.
                Toast.makeText(activity, activity.getString(R.string.error_adding_to_my_files, error.message ?: "Unknown error"), Toast.LENGTH_LONG).show()
                Log.e("MainActivity", "Error adding to Bravero files: ${error.message}", error)
            }
            1 -> {
                activity.binding.addToMyFilesButton.isEnabled = true
                activity.binding.addToMyFilesButton.text = activity.getString(R.string.add_to_my_files)
                Toast.makeText(activity, activity.getString(R.string.error_adding_to_my_files, error.message ?: "Unknown error"), Toast.LENGTH_LONG).show()
                Log.e("MainActivity", "Error adding to my files: ${error.message}", error)
                Analytics.logEvent("remote_upload_error", error.message ?: "Unknown error")
            }
            else -> {
                activity.binding.progressBar.visibility = View.GONE
                activity.binding.analyzeButton.text = activity.getString(R.string.load_video)
                activity.binding.analyzeButton.isEnabled = true
                Toast.makeText(activity, activity.getString(R.string.error_loading_video, error.message ?: ""), Toast.LENGTH_SHORT).show()
                Log.e("MainActivity", "Error loading video", error)
            }
        }
    }
}
