package app.ui

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.quamero.app.R
import com.quamero.app.SettingsActivity
import util.AppLog

/**
 * Clears one set of API credentials (Drararen or Bravero) along with
 * the persisted file list keys ([kind] = 0 → Drararen, otherwise Bravero).
 */
class CredentialsClearListener(
    val activity: SettingsActivity,
    val kind: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(d: DialogInterface, w: Int) {
        val a = activity
        if (kind == 0) {
            try {
                val prefs = a.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                // The bare "drararen_files_loaded_" key is removed here, and the prefix scan
                // below catches it again; removing a key twice in one editor is harmless.
                editor.remove("drararen_api_login")
                    .remove("drararen_api_key")
                    .remove("drararen_api_validated")
                    .remove("drararen_account_email")
                    .remove("drararen_account_signup_at")
                    .remove("drararen_files_loaded_")
                // The key snapshot is read before apply(), so it still holds every stored key.
                // Removals on the editor only take effect once apply() commits them.
                val keys = prefs.all.keys
                // Clear all cached file lists for Drararen
                keys.filter {
                    it.startsWith(
                        "drararen_files_loaded_",
                        ignoreCase = false,
                    )
                }
                    .forEach { editor.remove(it) }
                // Cached list bodies use their own prefix, so they are matched separately from the
                // loaded flags. Both prefixes are matched case-sensitively.
                keys.filter {
                    it.startsWith(
                        "drararen_files_cache_",
                        ignoreCase = false,
                    )
                }
                    .forEach { editor.remove(it) }
                // apply() commits in one step and writes to disk asynchronously, so the UI resets
                // below do not wait on storage.
                editor.apply()

                a.binding.etDrararenApiLogin.setText("")
                a.binding.etDrararenApiKey.setText("")
                // The empty strings and false flag put the status display back to its unvalidated
                // state, with no account info.
                a.updateDrararenStatus("", "", false, null)

                Toast.makeText(a, a.getString(R.string.credentials_cleared), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // Any failure while clearing skips the field and status resets and shows only the
                // error toast.
                AppLog.log("Error clearing API credentials: ", e.message, "SettingsActivity", e)
                Toast.makeText(a, a.getString(R.string.error_clearing_credentials), Toast.LENGTH_SHORT).show()
            }
        } else {
            try {
                val prefs = a.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                editor.remove("bravero_api_key")
                    .remove("bravero_api_validated")
                    .remove("bravero_account_email")
                    .remove("bravero_account_balance")
                    .remove("bravero_account_storage_used")
                    .remove("bravero_account_storage_left")
                    .remove("bravero_account_premium_expire")
                    // The Bravero list cache and its loaded flag are single keys without a suffix.
                    .remove("bravero_files_cache")
                    .remove("bravero_files_loaded")
                // The key snapshot is taken before any removal is committed, as in the Drararen
                // branch.
                val keys = prefs.all.keys
                // Clear all cached file lists for Bravero
                keys.filter {
                    it.startsWith(
                        "bravero_files_loaded_",
                        ignoreCase = false,
                    )
                }
                    .forEach { editor.remove(it) }
                keys.filter {
                    it.startsWith(
                        "bravero_files_cache_",
                        ignoreCase = false,
                    )
                }
                    .forEach { editor.remove(it) }
                // Every removal queued above is committed by this one apply() call.
                editor.apply()

                a.binding.etBraveroApiKey.setText("")
                a.updateBraveroStatus("", false, null)

                Toast.makeText(a, a.getString(R.string.bravero_credentials_cleared), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                AppLog.log("Error clearing Bravero API credentials: ", e.message, "SettingsActivity", e)
                Toast.makeText(a, a.getString(R.string.error_clearing_credentials), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
