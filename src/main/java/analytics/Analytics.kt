/*
 * Wraps Firebase Analytics behind static calls that each build a Bundle and pass it to
 * logEvent(name, Bundle?). That method sends only once init has stored the instance, so any event
 * logged before init is dropped without an error. The screen, click, action and share helpers all
 * put the screen name under Firebase's screen_name parameter. The @JvmStatic marks let Java code
 * call these members on the class itself.
 */
package analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The app's one analytics entry point: events, screens, clicks and errors sent to Firebase Analytics. */
object Analytics {

    /**
     * Null until init runs; the private setter means only this object assigns it.
     */
    @JvmStatic
    var firebaseAnalytics: FirebaseAnalytics? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        // Repeated init calls keep the first instance. The application context is used so the
        // stored instance holds no activity.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context.applicationContext)
        }
    }

    /**
     * Another name for init, with the same effect.
     */
    @JvmStatic
    fun initialize(context: Context) = init(context)

    @JvmStatic
    fun logEvent(name: String, params: Bundle?) {
        // The safe call is the single point where calls made before init are silently ignored.
        firebaseAnalytics?.logEvent(name, params)
    }

    @JvmStatic
    fun logEvent(name: String, value: String) {
        logEvent(name, Bundle().apply { putString("value", value) })
    }

    @JvmStatic
    fun logEvent(name: String, params: Map<String, Any?>) {
        val bundle = Bundle()
        for ((key, value) in params) {
            // Every value is stored as a string through toString, and a null value stays null. For
            // example, 3 arrives as "3" and true as "true".
            bundle.putString(key, value?.toString())
        }
        logEvent(name, bundle)
    }

    @JvmStatic
    fun logScreenView(screenName: String) {
        logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        })
    }

    @JvmStatic
    fun logScreen(screenName: String) = logScreenView(screenName)

    @JvmStatic
    fun logButtonClick(buttonName: String, screenName: String) {
        logEvent("button_click", Bundle().apply {
            putString("button_name", buttonName)
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        })
    }

    @JvmStatic
    fun logAction(action: String, screenName: String) {
        logEvent("user_action", Bundle().apply {
            putString("action", action)
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        })
    }

    @JvmStatic
    fun logError(errorType: String, message: String) {
        logEvent("app_error", Bundle().apply {
            putString("error_type", errorType)
            putString("error_message", message)
        })
    }

    @JvmStatic
    fun logShare(contentType: String, screenName: String) {
        logEvent(FirebaseAnalytics.Event.SHARE, Bundle().apply {
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        })
    }

    @JvmStatic
    fun logDownload(fileCode: String?, url: String?) {
        logEvent("video_download", Bundle().apply {
            putString("item", fileCode)
            putString("url", url)
        })
    }

    @JvmStatic
    fun logExtractionResult(fileCode: String?, success: Boolean) {
        logEvent("video_extraction", Bundle().apply {
            putString("file_code", fileCode)
            // Stored as a real boolean, unlike the Map overload, which would send it as text.
            putBoolean(FirebaseAnalytics.Param.SUCCESS, success)
        })
    }

    /** Keeps the chosen fullscreen mode as a user property, so later events carry it. */
    @JvmStatic
    fun setFullscreenMode(mode: String) {
        // Guarded the same way: before init the mode is not recorded.
        firebaseAnalytics?.setUserProperty("fullscreen_mode", mode)
    }
}
