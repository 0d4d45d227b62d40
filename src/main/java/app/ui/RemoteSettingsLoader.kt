/*
 * Reads the backend settings JSON from the activity's data repository, builds an AppSettings and
 * stores it as the activity's promoConfig, then hands the announcement object to the activity.
 * Parsing runs in the caller's context, and only displayApps is posted to the UI thread. Parse
 * errors are logged and swallowed.
 */
package app.ui

import android.util.Log

import com.quamero.app.MainActivity
import kotlinx.coroutines.CoroutineScope

import util.AppLog
import app.drararen.model.AppInfo
import app.drararen.model.AppSettings

class RemoteSettingsLoader(
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    /** Lets the activity launch this task directly as a coroutine block. */
    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    suspend fun run() {
        var jsonSettings = activity.dataRepository.getSettings()

        if( jsonSettings != null ){
            try {
                // Blank or missing URLs become null rather than empty strings.
                val devUrl      = jsonSettings!!.optString("developer_url", "").ifEmpty { null }
                val websiteUrl  = jsonSettings!!.optString("website_url",   "").ifEmpty { null }
                // Falls back to 3 when ad_frequency is missing or not numeric.
                val adFrequency = jsonSettings!!.optInt("ad_frequency",     3)

                val appsList = ArrayList<AppInfo>()

                val appsArray = jsonSettings!!.optJSONArray("apps")

                if( null != appsArray ){
                    for( i in 0 until appsArray!!.length() ){
                        val appObj = appsArray!!.optJSONObject(i)

                        // Entries that are not objects are skipped. Missing fields become empty
                        // strings, except icon, which becomes null.
                        if( null != appObj ){
                            val aName    = appObj!!.optString("name",    "")
                            val aPackage = appObj!!.optString("package", "")
                            val aUrl     = appObj!!.optString("url",     "")
                            val aIcon    = appObj!!.optString("icon",   "").ifEmpty { null }

                            appsList.add(AppInfo(aName, aPackage, aUrl, aIcon))
                        }
                    }
                }

                activity.promoConfig = AppSettings(devUrl, websiteUrl, adFrequency, appsList)
                Log.d("MainActivity", "Settings applied from backend data: ${activity.promoConfig}")

                val ann = jsonSettings!!.optJSONObject("announcement")

                // ann is null when the announcement key is missing or not an object.
                activity.showAnnouncement(ann)
            } catch (e: Exception) {
                AppLog.logError("Error applying settings from JSON: ", e.message, "MainActivity", e)
            }
        }

        // This also runs when settings are null or parsing failed, so the app list is shown from
        // whatever promoConfig holds.
        activity.runOnUiThread {
            activity.displayApps()
        }
    }
}
