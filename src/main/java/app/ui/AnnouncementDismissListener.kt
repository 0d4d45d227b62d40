/*
 * Records the announcement id under "dismissed_announcement_id" in the given preferences when
 * clicked, then hides the announcement card; apply() saves it without blocking the click.
 */
package app.ui

import android.content.SharedPreferences
import android.view.View
import com.quamero.app.MainActivity

class AnnouncementDismissListener(private val prefs: SharedPreferences, private val id: String, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        prefs.edit().putString("dismissed_announcement_id", id).apply()
        activity.binding.announcementCard.visibility = View.GONE
    }
}
