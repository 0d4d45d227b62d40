package data

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's local preferences file ("drararen_prefs"): the player's fullscreen mode and the
 * thumbnails saved for downloads ("thumbnail_<fileCode>") live here. Credentials and the
 * language are kept in "app_settings" by the screens that use them.
 */
class PreferencesManager(context: Context) {

    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        // Renaming this file leaves the stored fullscreen mode and download thumbnails behind
        // under the old name.
        const val PREFS_NAME = "drararen_prefs"
    }
}
