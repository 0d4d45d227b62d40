/*
 * Turns activity_main into the typed holder of the main screen's views. inflate creates the tree,
 * attaches it to a parent only on request and passes it to bind. bind resolves all twenty-four
 * child views by id, in the same alphabetical order as the constructor parameters. The first
 * missing view aborts binding through the missing helper, so no partly filled binding ever exists.
 * The root is cast to ConstraintLayout, and every view reference stays fixed for the binding's
 * lifetime.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quamero.app.R

/**
 * View binding of activity_main, the main screen: the link field with its analyze button, the
 * video card with its play, download and add-to-My-Files buttons, the announcement card, the
 * promo apps list, the bottom navigation (My Files and Settings) and the banner view.
 */
class ActivityBinding private constructor(
    val root: ConstraintLayout,
    val adView: ImageView,
    val addToMyFilesButton: MaterialButton,
    val analyzeButton: MaterialButton,
    val announcementCard: MaterialCardView,
    val announcementText: TextView,
    val appBarLayout: AppBarLayout,
    val appsContainer: LinearLayout,
    val appsSection: LinearLayout,
    val bottomNavigation: LinearLayout,
    val braveroButton: MaterialButton,
    val dismissAnnouncementButton: ImageButton,
    val downloadButton: MaterialButton,
    val drararenButton: MaterialButton,
    val infoIcon: ImageView,
    val playButton: MaterialButton,
    val progressBar: ProgressBar,
    val scrollView: NestedScrollView,
    val statusBarBackground: View,
    val toolbar: MaterialToolbar,
    val urlEditText: TextInputEditText,
    val urlInputLayout: TextInputLayout,
    val videoCard: MaterialCardView,
    val videoThumbnail: ImageView,
    val videoTitle: TextView
) {
    companion object {
        /**
         * With no parent, the root gets no container layout params and stays detached until the
         * caller sets it as content.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityBinding {
            // false is passed so that bind always gets this layout's root and not the parent.
            // Attaching happens in the next step and only when attachToParent is true.
            val root = inflater.inflate(R.layout.activity_main, parent, false)
            if (attachToParent) {
                // A null parent with attachToParent true is skipped quietly; the view is still
                // bound and returned.
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): ActivityBinding {
            // The lookups run in alphabetical order. The first id that is not found throws, and
            // the lookups after it never run.
            val adView = view.findViewById<ImageView>(R.id.ad_view)
                ?: throw missing(view, R.id.ad_view)
            val addToMyFilesButton = view.findViewById<MaterialButton>(R.id.add_to_my_files_button)
                ?: throw missing(view, R.id.add_to_my_files_button)
            val analyzeButton = view.findViewById<MaterialButton>(R.id.analyze_button)
                ?: throw missing(view, R.id.analyze_button)
            val announcementCard = view.findViewById<MaterialCardView>(R.id.announcement_card)
                ?: throw missing(view, R.id.announcement_card)
            val announcementText = view.findViewById<TextView>(R.id.announcement_text)
                ?: throw missing(view, R.id.announcement_text)
            val appBarLayout = view.findViewById<AppBarLayout>(R.id.app_bar_layout)
                ?: throw missing(view, R.id.app_bar_layout)
            val appsContainer = view.findViewById<LinearLayout>(R.id.apps_container)
                ?: throw missing(view, R.id.apps_container)
            val appsSection = view.findViewById<LinearLayout>(R.id.apps_section)
                ?: throw missing(view, R.id.apps_section)
            val bottomNavigation = view.findViewById<LinearLayout>(R.id.bottom_navigation)
                ?: throw missing(view, R.id.bottom_navigation)
            val braveroButton = view.findViewById<MaterialButton>(R.id.bravero_button)
                ?: throw missing(view, R.id.bravero_button)
            val dismissAnnouncementButton = view.findViewById<ImageButton>(R.id.dismiss_announcement_button)
                ?: throw missing(view, R.id.dismiss_announcement_button)
            val downloadButton = view.findViewById<MaterialButton>(R.id.download_button)
                ?: throw missing(view, R.id.download_button)
            val drararenButton = view.findViewById<MaterialButton>(R.id.drararen_button)
                ?: throw missing(view, R.id.drararen_button)
            val infoIcon = view.findViewById<ImageView>(R.id.info_icon)
                ?: throw missing(view, R.id.info_icon)
            val playButton = view.findViewById<MaterialButton>(R.id.play_button)
                ?: throw missing(view, R.id.play_button)
            val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
                ?: throw missing(view, R.id.progress_bar)
            val scrollView = view.findViewById<NestedScrollView>(R.id.scroll_view)
                ?: throw missing(view, R.id.scroll_view)
            // Typed as plain View, so any widget with this id satisfies the lookup; only its
            // presence matters.
            val statusBarBackground = view.findViewById<View>(R.id.status_bar_background)
                ?: throw missing(view, R.id.status_bar_background)
            val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
                ?: throw missing(view, R.id.toolbar)
            // The edit text and its surrounding TextInputLayout are two separate ids. Losing
            // either one from the layout fails binding.
            val urlEditText = view.findViewById<TextInputEditText>(R.id.url_edit_text)
                ?: throw missing(view, R.id.url_edit_text)
            val urlInputLayout = view.findViewById<TextInputLayout>(R.id.url_input_layout)
                ?: throw missing(view, R.id.url_input_layout)
            val videoCard = view.findViewById<MaterialCardView>(R.id.video_card)
                ?: throw missing(view, R.id.video_card)
            val videoThumbnail = view.findViewById<ImageView>(R.id.video_thumbnail)
                ?: throw missing(view, R.id.video_thumbnail)
            val videoTitle = view.findViewById<TextView>(R.id.video_title)
                ?: throw missing(view, R.id.video_title)
            // Arguments are positional, and six of them are MaterialButtons. If two of those were
            // swapped in this list, the code would still compile but wire the wrong buttons, so
            // this order must follow the constructor's.
            return ActivityBinding(
                view as ConstraintLayout,
                adView,
                addToMyFilesButton,
                analyzeButton,
                announcementCard,
                announcementText,
                appBarLayout,
                appsContainer,
                appsSection,
                bottomNavigation,
                braveroButton,
                dismissAnnouncementButton,
                downloadButton,
                drararenButton,
                infoIcon,
                playButton,
                progressBar,
                scrollView,
                statusBarBackground,
                toolbar,
                urlEditText,
                urlInputLayout,
                videoCard,
                videoThumbnail,
                videoTitle
            )
        }

        /**
         * Only builds the exception; each caller throws it, so the throw stays visible at the
         * failing lookup. getResourceName gives the package:type/entry form of the id for the
         * message.
         */
        private fun missing(view: View, id: Int): NullPointerException =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
