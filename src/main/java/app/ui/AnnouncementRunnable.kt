/*
 * Fills and shows the announcement card of the given activity; only a dismissable announcement
 * gets a visible dismiss button, wired to store its id through AnnouncementDismissListener.
 */
package app.ui

import android.content.SharedPreferences
import android.view.View
import com.quamero.app.MainActivity

class AnnouncementRunnable(private val activity: MainActivity, private val message: String, private val dismissable: Boolean, private val prefs: SharedPreferences, private val id: String) : Runnable {
    override fun run() {
        activity.binding.announcementText.text = message
        activity.binding.announcementCard.visibility = View.VISIBLE
        if (dismissable) {
            activity.binding.dismissAnnouncementButton.visibility = View.VISIBLE
            activity.binding.dismissAnnouncementButton.setOnClickListener(AnnouncementDismissListener(prefs, id, activity))
        } else {
            // Hidden explicitly so that the button's visibility never depends on whatever an
            // earlier announcement left behind.
            activity.binding.dismissAnnouncementButton.visibility = View.GONE
        }
    }
}
