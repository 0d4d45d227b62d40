/*
 * Inflates or binds the settings layout and gives one typed field per view. These cover the app
 * bar and toolbar, the Bravero and Drararen key fields with their status texts, account cards and
 * buttons, the fullscreen and language radio groups, the download path, notes and version texts,
 * and the bottom image. Both inflate overloads end in bind, which resolves every view through the
 * generic find helper. The first id not found throws, so a binding is only created when all its
 * views are present.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.quamero.app.R

/**
 * View binding of activity_settings (SettingsActivity): one field per bound view, named after its
 * id. [fab] is the banner image at the bottom of the screen.
 */
class SettingsBinding private constructor(
    val root: LinearLayout,
    val appBar: AppBarLayout,
    val toolbar: MaterialToolbar,
    val etBraveroApiKey: TextInputEditText,
    val braveroStatusText: TextView,
    val braveroAccountCard: MaterialCardView,
    val braveroEmailText: TextView,
    val braveroBalanceText: TextView,
    val checkStatusButton: MaterialButton,
    val actionButton1: MaterialButton,
    val braveroActionButton: MaterialButton,
    val etDrararenApiLogin: TextInputEditText,
    val etDrararenApiKey: TextInputEditText,
    val drararenStatusText: TextView,
    val drararenAccountCard: MaterialCardView,
    val drararenEmailText: TextView,
    val drararenSignupText: TextView,
    val btnValidateDrararen: MaterialButton,
    val actionButton5: MaterialButton,
    val fullscreenModeGroup: RadioGroup,
    val radioFullscreenPortrait: RadioButton,
    val radioFullscreenLandscape: RadioButton,
    val languageGroup: RadioGroup,
    val englishRadio: RadioButton,
    val indonesianRadio: RadioButton,
    val downloadPathText: TextView,
    val actionButton3: MaterialButton,
    val notesText: TextView,
    val appNameText: TextView,
    val versionText: TextView,
    val fab: ImageView
) {
    companion object {
        /**
         * With no parent, the root's layout_ attributes yield no layout params, so the caller
         * sizes the root when adding it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SettingsBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SettingsBinding {
            // Inflation never attaches here: the parent only supplies layout params. A null parent
            // with attachToParent true skips attaching.
            val root = inflater.inflate(R.layout.activity_settings, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): SettingsBinding {
            // The root cast runs first and throws ClassCastException before any lookup if the
            // layout root is not a LinearLayout. The remaining arguments are evaluated in order,
            // so the exception names the first missing id in this list. Each find call takes its
            // view type from the constructor parameter in the same position, so ids must stay
            // aligned with the parameter order.
            return SettingsBinding(
                view as LinearLayout,
                find(view, R.id.app_bar),
                find(view, R.id.toolbar),
                find(view, R.id.et_bravero_api_key),
                find(view, R.id.bravero_status_text),
                find(view, R.id.bravero_account_card),
                find(view, R.id.bravero_email_text),
                find(view, R.id.bravero_balance_text),
                find(view, R.id.check_status_button),
                find(view, R.id.action_button1),
                find(view, R.id.bravero_action_button),
                find(view, R.id.et_drararen_api_login),
                find(view, R.id.et_drararen_api_key),
                find(view, R.id.drararen_status_text),
                find(view, R.id.drararen_account_card),
                find(view, R.id.drararen_email_text),
                find(view, R.id.drararen_signup_text),
                find(view, R.id.btn_validate_drararen),
                find(view, R.id.action_button5),
                find(view, R.id.fullscreen_mode_group),
                find(view, R.id.radio_fullscreen_portrait),
                find(view, R.id.radio_fullscreen_landscape),
                find(view, R.id.language_group),
                find(view, R.id.english_radio),
                find(view, R.id.indonesian_radio),
                find(view, R.id.download_path_text),
                find(view, R.id.action_button3),
                find(view, R.id.notes_text),
                find(view, R.id.app_name_text),
                find(view, R.id.version_text),
                find(view, R.id.fab)
            )
        }

        /**
         * T is not reified, so findViewById does not check the class. A view with the right id but
         * another class passes here, and the cast to the constructor's parameter type in bind
         * throws ClassCastException instead. A missing id throws with its full resource name, such
         * as com.quamero.app:id/fab.
         */
        private fun <T : View> find(view: View, id: Int): T =
            view.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
