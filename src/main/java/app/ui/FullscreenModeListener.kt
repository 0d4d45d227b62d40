/*
 * Stores the fullscreen mode chosen in the settings radio group as "portrait" or "landscape" under
 * fullscreen_mode, and reports the same value to analytics.
 */
package app.ui

import android.widget.RadioGroup
import com.quamero.app.SettingsActivity

/** Persists the chosen fullscreen mode to the shared preferences. */
class FullscreenModeListener(
    val activity: SettingsActivity,
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Ids are matched against the two radio buttons when the call is made; any other checked
        // id, including -1 when the group is cleared, changes nothing.
        when (checkedId) {
            activity.binding.radioFullscreenPortrait.id -> {
                activity.preferencesManager.sharedPreferences.edit()
                    .putString("fullscreen_mode", "portrait").apply()
                analytics.Analytics.setFullscreenMode("portrait")
            }
            activity.binding.radioFullscreenLandscape.id -> {
                activity.preferencesManager.sharedPreferences.edit()
                    .putString("fullscreen_mode", "landscape").apply()
                analytics.Analytics.setFullscreenMode("landscape")
            }
        }
    }
}
