/*
 * Dispatches the main screen's button clicks to MainActivity. Each action reads input from the URL
 * field or stored settings, logs analytics and then hands the work to an activity method
 * (resetState, loadVideoFromUrl, tryPlay, retryDownload) or to a loader coroutine in the
 * activity's lifecycleScope. Shared activity state is read and written along the way: fileCode
 * gates play and download, playRetries is reset per play click, and pendingFileCode carries a
 * download across the permission request to MainLayoutHandler. Buttons are disabled and relabelled
 * before the long work starts, so a repeated tap cannot start it twice.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import analytics.Analytics
import com.quamero.app.MainActivity
import com.quamero.app.MyFilesActivity
import com.quamero.app.R
import com.quamero.app.SettingsActivity
import kotlinx.coroutines.launch

// Handles the clicks of the main screen buttons; the action selects which button it serves.
class ButtonClickListener(private val activity: MainActivity, private val action: Int) : View.OnClickListener {
    /**
     * Actions 0 to 6 map to fixed buttons; any other value, negative or larger, falls to the test
     * ad dialog.
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> { // Clear Button
                activity.binding.urlEditText.text?.clear()
                activity.resetState()
            }
            1 -> { // My Files Button
                Analytics.logScreenView("my_files_activity")
                Analytics.logButtonClick("nav_my_files", "main_activity")
                activity.startActivity(Intent(activity, MyFilesActivity::class.java))
            }
            2 -> { // Settings Button
                Analytics.logScreenView("settings_activity")
                Analytics.logButtonClick("nav_settings", "main_activity")
                activity.startActivity(Intent(activity, SettingsActivity::class.java))
            }
            3 -> { // Analyze Button
                // Trimming makes whitespace-only input count as empty, for example "   " becomes
                // "" and takes the toast branch.
                val url = activity.binding.urlEditText.text?.toString()?.trim()
                if (!url.isNullOrEmpty()) {
                    Analytics.logButtonClick("load_video", "main_activity")
                    Analytics.logEvent("url_entered", null)

                    // The old video card is hidden and the button locked until a result handler,
                    // such as UiActionRunnable steps 12, 13 or 15, re-enables it.
                    activity.binding.videoCard.visibility = View.GONE
                    activity.binding.analyzeButton.text = activity.getString(R.string.analyzing)
                    activity.binding.analyzeButton.isEnabled = false
                    activity.loadVideoFromUrl(url)
                } else {
                    Toast.makeText(activity, activity.getString(R.string.enter_valid_url), Toast.LENGTH_SHORT).show()
                    Analytics.logError("invalid_url", "Empty URL")
                }
            }
            4 -> { // Play Button
                if (!activity.fileCode.isNullOrEmpty()) {
                    Analytics.logButtonClick("play_video", "main_activity")
                    // Each click starts a fresh retry sequence; UiActionRunnable reports
                    // playRetries against maxRetries.
                    activity.playRetries = 0
                    activity.binding.playButton.isEnabled = false
                    activity.binding.playButton.text = activity.getString(R.string.tape_connecting)
                    // fileCode was checked non-empty just above; it is read again here.
                    activity.tryPlay(activity.fileCode!!)
                } else {
                    Toast.makeText(activity, activity.getString(R.string.enter_valid_code), Toast.LENGTH_SHORT).show()
                    Analytics.logError("no_video_found", "Play button clicked without file code")
                }
            }
            5 -> { // Download Button
                if (!activity.fileCode.isNullOrEmpty()) {
                    Analytics.logButtonClick("download_video", "main_activity")
                    // Only permissions not yet granted are requested; if two are returned and one
                    // is already granted, the launcher asks for the other alone.
                    val permissions = activity.runtimePermissions()
                    val permissionsNeeded = permissions.filter {
                        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
                    }

                    if (permissionsNeeded.isEmpty()) {
                        activity.retryDownload(activity.fileCode!!)
                    } else {
                        activity.permissionLauncher.launch(permissionsNeeded.toTypedArray())
                        // MainLayoutHandler.onActivityResult reads this code to start the download
                        // once storage access is granted, then clears it.
                        activity.pendingFileCode = activity.fileCode
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.enter_valid_code), Toast.LENGTH_SHORT).show()
                    Analytics.logError("no_video_found", "Download button clicked without file code")
                }
            }
            6 -> { // Add to My Files Button
                val cleanUrl = activity.binding.urlEditText.text.toString().trim()

                // Returning here leaves the Add button enabled and its label unchanged.
                if (cleanUrl.isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.enter_valid_url), Toast.LENGTH_SHORT).show()
                    return
                }

                // Login and key values are read from the private "app_settings" preferences, with
                // "" as the default.
                val prefs = activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                // Any host other than "bravero" takes the Drararen path, which needs both a
                // login and a key.
                val isBravero = activity.selectedHost == "bravero"

                if (isBravero) {
                    val apiKey = prefs.getString("bravero_api_key", "") ?: ""
                    // Without a key the user gets a long toast and the settings screen, and no
                    // loader starts.
                    if (apiKey.isEmpty()) {
                        Toast.makeText(activity, activity.getString(R.string.bravero_api_required), Toast.LENGTH_LONG).show()
                        activity.startActivity(Intent(activity, SettingsActivity::class.java))
                        return
                    }
                    // Disabled and relabelled before launching so a second tap cannot start
                    // another loader.
                    activity.binding.addToMyFilesButton.isEnabled = false
                    activity.binding.addToMyFilesButton.text = activity.getString(R.string.label_adding)
                    Analytics.logButtonClick("add_to_my_files_bravero", "main_activity")
                    // VideoLoader runs as the coroutine body in lifecycleScope, so it is cancelled
                    // when the activity is destroyed.
                    activity.lifecycleScope.launch(block = VideoLoader(activity, apiKey, cleanUrl))
                } else {
                    val apiLogin = prefs.getString("drararen_api_login", "") ?: ""
                    val apiKey = prefs.getString("drararen_api_key", "") ?: ""
                    // Both the login and the key must be set; either one empty sends the user to
                    // settings.
                    if (apiLogin.isEmpty() || apiKey.isEmpty()) {
                        Toast.makeText(activity, activity.getString(R.string.drararen_api_required), Toast.LENGTH_LONG).show()
                        activity.startActivity(Intent(activity, SettingsActivity::class.java))
                        return
                    }
                    activity.binding.addToMyFilesButton.isEnabled = false
                    activity.binding.addToMyFilesButton.text = activity.getString(R.string.label_adding)
                    Analytics.logButtonClick("add_to_my_files", "main_activity") // Event for Drararen
                    // SourceLoader gets the login, the key and the trimmed URL.
                    activity.lifecycleScope.launch(block = SourceLoader(activity, apiLogin, apiKey, cleanUrl))
                }
            }
            else -> { // Test ad dialog
                // The positive button hands on to MainDialogClickListener with 1; the null
                // negative listener just closes the dialog.
                AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.test_ad_dialog_title))
                    .setMessage(activity.getString(R.string.test_ad_dialog_message))
                    .setPositiveButton(activity.getString(R.string.test_ad_dialog_show), MainDialogClickListener(activity, 1))
                    .setNegativeButton(activity.getString(R.string.test_ad_dialog_cancel), null)
                    .show()
            }
        }
    }
}
