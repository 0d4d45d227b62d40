package app.locale

import android.content.Context
import locale.LocaleHelper

/** Saves the language picked in Settings; screens apply it through LocaleHelper when they start. */
object LanguageManager {

    /**
     * Stores [language] ("en" or "in") and makes it the default locale right away; the screens
     * show it once they are recreated.
     */
    @JvmStatic
    fun setLanguage(context: Context, language: String) {
        // apply writes to disk in the background; later reads of these preferences in this process
        // already see the new value.
        context.getSharedPreferences(LocaleHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(LocaleHelper.SELECTED_LANGUAGE, language)
            .apply()
        LocaleHelper.setLocale(context, language)
    }
}
