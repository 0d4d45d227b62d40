/*
 * Binds fragment_downloads the same way, for its two views under a FrameLayout root. The private
 * constructor means instances come only from inflate or bind, so both views have always been
 * found.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.quamero.app.R

/**
 * View binding of fragment_downloads: the downloads list and the empty state shown instead of it.
 */
class FragmentDownloadsBinding private constructor(
    val root: FrameLayout,
    val emptyLayout: LinearLayout,
    val recyclerView: RecyclerView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentDownloadsBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentDownloadsBinding {
            // Not attached here, so bind receives the layout root; it is added to the parent below
            // when requested.
            val root = inflater.inflate(R.layout.fragment_downloads, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): FragmentDownloadsBinding {
            val emptyLayout = view.findViewById<LinearLayout>(R.id.empty_layout)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.empty_layout))
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.recycler_view))
            // This cast throws ClassCastException if the layout's root is not a FrameLayout.
            return FragmentDownloadsBinding(view as FrameLayout, emptyLayout, recyclerView)
        }
    }
}
