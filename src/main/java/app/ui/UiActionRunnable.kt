/*
 * Applies one UI update to MainActivity, chosen by step, and is meant to be posted to the main
 * thread by background work. Steps group into retry feedback for download and play, scrolling to
 * the bottom, hiding the announcement card, analyze button states and failures, and, for any other
 * value, setting up the custom banner.
 */
package app.ui

import android.util.Log
import android.view.View
import android.widget.Toast
import com.quamero.app.MainActivity
import com.quamero.app.R

// Runs a UI update on the main thread; the step selects which update.
class UiActionRunnable(private val activity: MainActivity, private val step: Int) : Runnable {
    override fun run() {
        when (step) {
            // Retry limit reached for a download: the button is restored to its idle label and
            // enabled again.
            0 -> {
                activity.binding.downloadButton.isEnabled = true
                activity.binding.downloadButton.text = activity.getString(R.string.download)
                Toast.makeText(activity, activity.getString(R.string.bravero_retry_limit), Toast.LENGTH_LONG).show()
            }
            1 -> {
                // The message is built from the counters at run time, for example downloadRetries
                // 2 and maxRetries 3 fill both placeholders with 2 and 3.
                Toast.makeText(activity, activity.getString(R.string.download_retrying, activity.downloadRetries, activity.maxRetries), Toast.LENGTH_SHORT).show()
            }
            2 -> {
                activity.binding.playButton.isEnabled = true
                activity.binding.playButton.text = activity.getString(R.string.play)
                Toast.makeText(activity, activity.getString(R.string.bravero_retry_limit), Toast.LENGTH_LONG).show()
            }
            3 -> {
                // Play retries reuse the download_retrying string, filled with playRetries
                // instead.
                Toast.makeText(activity, activity.getString(R.string.download_retrying, activity.playRetries, activity.maxRetries), Toast.LENGTH_SHORT).show()
            }
            4 -> activity.binding.scrollView.fullScroll(View.FOCUS_DOWN)
            5 -> activity.binding.scrollView.fullScroll(View.FOCUS_DOWN)
            // Steps 6 through 10 all hide the card alone.
            6, 7, 8, 9, 10 -> activity.binding.announcementCard.visibility = View.GONE
            11 -> activity.binding.analyzeButton.text = activity.getString(R.string.tape_connecting)
            // Undoes the locked state that ButtonClickListener action 3 set, then reports the
            // failure; steps 13 and 15 do the same with the invalid URL message.
            12 -> {
                activity.binding.progressBar.visibility = View.GONE
                activity.binding.analyzeButton.text = activity.getString(R.string.analyze)
                activity.binding.analyzeButton.isEnabled = true
                Toast.makeText(activity, activity.getString(R.string.analyze_failed), Toast.LENGTH_SHORT).show()
            }
            13 -> {
                activity.binding.progressBar.visibility = View.GONE
                activity.binding.analyzeButton.text = activity.getString(R.string.analyze)
                activity.binding.analyzeButton.isEnabled = true
                Toast.makeText(activity, activity.getString(R.string.enter_valid_url), Toast.LENGTH_SHORT).show()
            }
            14 -> activity.binding.analyzeButton.text = activity.getString(R.string.tape_connecting)
            15 -> {
                activity.binding.progressBar.visibility = View.GONE
                activity.binding.analyzeButton.text = activity.getString(R.string.analyze)
                activity.binding.analyzeButton.isEnabled = true
                Toast.makeText(activity, activity.getString(R.string.enter_valid_url), Toast.LENGTH_SHORT).show()
            }
            16 -> activity.binding.analyzeButton.text = activity.getString(R.string.tape_connecting)
            else -> {
                // Any exception from the banner setup is logged under the "MainActivity" tag and
                // not rethrown, so it never escapes run().
                try {
                    activity.dataRepository.setupCustomBanner(activity.binding.adView, activity)
                } catch (e: Exception) {
                    Log.w("MainActivity", "Error setting up custom banner: ${e.message}", e)
                }
            }
        }
    }
}
