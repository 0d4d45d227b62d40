// AD SERVICE STAND-IN: guardedAction, showBanner, setupCustomBanner and loadBanner stand in for the
// ad service through which the app shows its banners and interstitials. They show no ad: the banner
// views are hidden, and a guarded action runs at once.
package repository

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.ImageView
import app.bravero.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The app's own backend (the remote settings: promo config and announcement), the Bravero file
 * search, and the ad service stand-in described at the top of this file. One shared instance.
 */
class ApiRepository private constructor() {

    /**
     * One client serves every settings request: 10 s to connect and 15 s to read. A slower backend
     * ends in the catch below and gives null.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /** Search in the Bravero account's files. */
    val files = FileSearchApi(ApiClient())

    /**
     * Fetches the app's settings from its backend: an object with `developer_url`, `website_url`,
     * `ad_frequency`, `apps` (objects with `name`, `package`, `url`, `icon`) and `announcement`
     * (`id`, `enabled`, `can_close`, `text` keyed by language). Null when the request fails or the
     * body is not a JSON object, so the caller keeps its defaults.
     */
    suspend fun getSettings(): JSONObject? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(SETTINGS_URL)
                .header("Accept", "application/json")
                .build()
            // use closes the response and its body on every path, including when JSONObject
            // throws.
            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string()
                // An empty body counts as failure even with a 2xx status.
                if (!response.isSuccessful || body.isNullOrEmpty()) {
                    Log.w(TAG, "Settings request failed: HTTP ${response.code}")
                    null
                } else {
                    // Throws JSONException when the body is not a JSON object, for example an
                    // array or plain text. The catch turns that into null.
                    JSONObject(body)
                }
            }
        } catch (e: Exception) {
            // Any failure, whether network or parsing, is logged with its stack trace and gives
            // null instead of propagating.
            Log.w(TAG, "Error loading settings: ${e.message}", e)
            null
        }
    }

    /** Runs [action] where an interstitial ad would be shown first; see the note at the top. */
    fun guardedAction(activity: Activity, action: () -> Any?) {
        // Runs at once on the caller's thread. Whatever the action returns is dropped.
        action()
    }

    /** The banner image of a screen; no ad, so it is hidden. */
    fun showBanner(imageView: ImageView, activity: Activity) {
        imageView.visibility = View.GONE
    }

    /** The main screen's banner; no ad, so it is hidden. */
    fun setupCustomBanner(view: View, activity: Activity) {
        view.visibility = View.GONE
    }

    /** A banner view loaded by a screen; no ad, so it is hidden. */
    fun loadBanner(view: View, activity: Activity) {
        view.visibility = View.GONE
    }

    companion object {
        private const val TAG = "ApiRepository"

        /** The settings document on the app's backend. */
        const val SETTINGS_URL = "https://api.videoapp.example/v1/settings"

        @JvmField
        val instance = ApiRepository()

        @JvmStatic
        fun getInstance(): ApiRepository = instance
    }
}
