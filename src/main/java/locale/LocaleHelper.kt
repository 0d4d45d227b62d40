package locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the language chosen in Settings to a screen's resources. The choice is stored under
 * [SELECTED_LANGUAGE] in the "app_settings" preferences (written by app.locale.LanguageManager);
 * with nothing stored the device language is used.
 */
object LocaleHelper {

    const val PREFS_NAME = "app_settings"
    const val SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"

    /**
     * Called from attachBaseContext: returns [context] with the stored language applied, or
     * [context] itself when no language was chosen (the device language then applies).
     */
    @JvmStatic
    fun onAttach(context: Context): Context {
        // A null here means no language was ever chosen, and the context is returned unchanged.
        val language = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(SELECTED_LANGUAGE, null) ?: return context
        return setLocale(context, language)
    }

    /** Same as [onAttach]; the settings screen wraps its base context with it. */
    @JvmStatic
    fun wrap(context: Context): Context = onAttach(context)

    /**
     * Makes [language] the default locale and returns a context whose resources use it.
     */
    @JvmStatic
    fun setLocale(context: Context, language: String): Context {
        val locale = Locale(language)
        // setDefault changes the default locale for the whole process, so formatting elsewhere
        // follows it too, not only this context.
        Locale.setDefault(locale)
        // Copies the current configuration so that only the locale fields change. The original
        // context's configuration is left untouched.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        // Layout direction follows the locale, so a right-to-left language also mirrors layouts.
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }
}
