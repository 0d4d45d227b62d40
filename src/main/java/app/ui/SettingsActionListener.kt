/*
 * Runs one settings-screen action per instance, chosen by the action number fixed at construction.
 * The validation actions read and trim the input fields and refuse empty input with a toast.
 * Otherwise they disable the button and start the check in the activity's lifecycleScope, and the
 * Drararen result comes back to the UI thread through SettingsTaskRunnable. The clear actions only
 * open a confirmation dialog whose Yes button runs CredentialsClearListener for the matching
 * service.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.quamero.app.R
import com.quamero.app.SettingsActivity
import kotlinx.coroutines.launch
import migration.DownloadFileLocationMigrationManager
import util.AppLog

/**
 * Click handler for the settings screen, the work being selected by [action]:
 * 0 validates the Bravero key, 1 asks to clear the Bravero credentials,
 * 2 opens the Bravero registration page, 3 checks the download paths,
 * 4 validates the Drararen credentials, any other value asks to clear
 * the Drararen credentials.
 */
class SettingsActionListener(
    val activity: SettingsActivity,
    val action: Int,
) : View.OnClickListener {

    @Suppress("UNUSED_PARAMETER")
    override fun onClick(view: View) {
        val a = activity
        when (action) {
            0 -> {
                val apiKey = a.binding.etBraveroApiKey.text.toString().trim()

                // A key that is blank after trimming shows a toast and starts no validation.
                if (apiKey.isEmpty()) {
                    Toast.makeText(a, a.getString(R.string.api_credentials_required), Toast.LENGTH_SHORT).show()
                } else {
                    // The button and status text are put into their validating state before the
                    // coroutine starts, and the old account card is hidden.
                    a.binding.checkStatusButton.isEnabled = false
                    a.binding.checkStatusButton.text = a.getString(R.string.validating_button)
                    a.binding.braveroStatusText.text = a.getString(R.string.validating)
                    a.binding.braveroAccountCard.visibility = View.GONE

                    // The coroutine is tied to the activity's lifecycle and is cancelled when the
                    // activity is destroyed.
                    a.lifecycleScope.launch {
                        a.validateBraveroApi(apiKey)
                    }
                }
            }
            1 -> {
                // Kind 1 selects the Bravero branch of CredentialsClearListener; the No button has
                // no listener and only dismisses the dialog.
                AlertDialog.Builder(a)
                    .setTitle(a.getString(R.string.clear_bravero_credentials_title))
                    .setMessage(a.getString(R.string.clear_bravero_credentials_message))
                    .setPositiveButton(a.getString(R.string.yes), CredentialsClearListener(a, 1))
                    .setNegativeButton(a.getString(R.string.no), null)
                    .show()
            }
            2 -> {
                // Starting the browser can fail, for example when no app handles ACTION_VIEW for
                // the link; the failure is logged and shown as a toast.
                try {
                    val url = "https://bravero.com/join/REFERRAL_CODE"
                    a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    AppLog.log("Error opening Bravero registration: ", e.message, "SettingsActivity", e)
                    Toast.makeText(a, a.getString(R.string.error_cannot_open_browser), Toast.LENGTH_SHORT).show()
                }
            }
            3 -> {
                DownloadFileLocationMigrationManager.getInstance().checkAndFixDownloadPaths(a, true)
            }
            4 -> {
                val login = a.binding.etDrararenApiLogin.text.toString().trim()
                val key = a.binding.etDrararenApiKey.text.toString().trim()

                // Drararen needs both values, unlike Bravero, which needs only the key.
                if (login.isEmpty() || key.isEmpty()) {
                    Toast.makeText(a, a.getString(R.string.enter_both_fields), Toast.LENGTH_SHORT).show()
                } else {
                    a.binding.btnValidateDrararen.isEnabled = false
                    a.binding.btnValidateDrararen.text = a.getString(R.string.validating_button)
                    a.binding.drararenStatusText.text = a.getString(R.string.validating)

                    // Both outcomes are posted back with runOnUiThread: kind 0 carries the result
                    // and kind 1 the exception, and each of them re-enables the validate button.
                    a.lifecycleScope.launch {
                        try {
                            val result = a.drararenApiValidator.validateApi(login, key)
                            a.runOnUiThread(SettingsTaskRunnable(a, result, login, key, 0))
                        } catch (e: Exception) {
                            a.runOnUiThread(SettingsTaskRunnable(a, e, login, key, 1))
                        }
                    }
                }
            }
            else -> {
                // Every action value not matched above, including negative values and values above
                // 4, opens the Drararen clear dialog, and kind 0 selects that branch of
                // CredentialsClearListener.
                AlertDialog.Builder(a)
                    .setTitle(a.getString(R.string.clear_api_credentials_title))
                    .setMessage(a.getString(R.string.clear_api_credentials_message))
                    .setPositiveButton(a.getString(R.string.yes), CredentialsClearListener(a, 0))
                    .setNegativeButton(a.getString(R.string.no), null)
                    .show()
            }
        }
    }
}
