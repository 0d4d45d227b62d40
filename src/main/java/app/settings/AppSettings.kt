package app.settings

import android.app.Activity

/**
 * Settings of the Bravero side shared by the screens that open or download Bravero files: the base
 * of the stream page links, and the step run before a file is played or downloaded.
 *
 * AD SERVICE STAND-IN: [prepare] is where an interstitial ad would be prepared before the player or
 * the download starts; no ad is shown, and the follow-up, when one is given, runs at once.
 */
class AppSettings private constructor() {

    /** Base of a file's stream page; the file code is appended after a slash. */
    val streamSiteUrl: String = "https://bravero.com/e"

    /** Runs before a Bravero file is played or downloaded from [activity]; see the class note. */
    fun prepare(activity: Activity, onReady: (() -> Unit)?) {
        // With a null onReady nothing runs. A caller that needs the follow-up must pass it.
        onReady?.invoke()
    }

    companion object {
        @Volatile
        private var instance: AppSettings? = null

        @JvmStatic
        fun getInstance(): AppSettings =
            instance ?: synchronized(this) {
                // The second null check inside the lock keeps two first calls from making two
                // instances.
                instance ?: AppSettings().also { instance = it }
            }
    }
}
