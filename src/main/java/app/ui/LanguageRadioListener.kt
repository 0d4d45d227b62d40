/*
 * Saves a language picked in a radio group and restarts the settings activity so it takes effect.
 * Events that fire while the activity's initializing flag is set are ignored.
 */
package app.ui

import android.content.Intent
import android.widget.RadioGroup

import com.quamero.app.SettingsActivity

import app.locale.LanguageManager

internal class LanguageRadioListener(
    private val activity: SettingsActivity,
    private val currentLanguage: String
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (activity.initializing) return

        // Any checked button other than the Indonesian one maps to "en".
        val newLang = if (checkedId == activity.binding.indonesianRadio.id) "in" else "en"

        if (newLang != currentLanguage) {
            LanguageManager.setLanguage(activity, newLang)

            // Restart the activity so the new language is applied
            val intent: Intent = activity.intent
            // Reusing the activity's own intent with no transition makes the restart look like a
            // refresh in place.
            activity.finish()
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }
    }
}
