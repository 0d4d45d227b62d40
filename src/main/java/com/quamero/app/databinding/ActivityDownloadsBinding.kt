/*
 * Turns the activity_downloads layout into the typed holder DownloadsActivity reads. inflate
 * builds the tree without attaching it, adds it to a parent on request and passes it to bind. bind
 * finds five child views by id in a fixed order and stops at the first one missing, throwing a
 * NullPointerException that names that id. So a binding is either complete or never created.
 */
package com.quamero.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quamero.app.R

/**
 * View binding of activity_downloads: the app bar with its toolbar, the downloads list with the
 * empty state shown instead of it, and the banner image at the bottom.
 */
class ActivityDownloadsBinding private constructor(
    val root: LinearLayout,
    val appBar: AppBarLayout,
    val bottomImage: ImageView,
    val emptyLayout: LinearLayout,
    val recyclerView: RecyclerView,
    val toolbar: MaterialToolbar
) {
    companion object {
        /**
         * The one-argument form inflates with no parent, so the root gets no layout params from a
         * container and is not attached to anything.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityDownloadsBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityDownloadsBinding {
            // Attaching is left out here so that bind always receives the layout's own root. The
            // addView below attaches only when asked, and does nothing when parent is null.
            val root = inflater.inflate(R.layout.activity_downloads, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): ActivityDownloadsBinding {
            // Each lookup searches the whole tree under view. If a view is missing, the error
            // names its resource, not the field.
            val appBar = view.findViewById<AppBarLayout>(R.id.app_bar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.app_bar))
            val bottomImage = view.findViewById<ImageView>(R.id.bottom_image)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.bottom_image))
            val emptyLayout = view.findViewById<LinearLayout>(R.id.empty_layout)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.empty_layout))
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.recycler_view))
            val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.toolbar))
            // The root must be the layout's LinearLayout, or the cast throws. The views are passed
            // by position in the constructor's order.
            return ActivityDownloadsBinding(view as LinearLayout, appBar, bottomImage, emptyLayout, recyclerView, toolbar)
        }
    }
}
