/*
 * Inflates the files layout and finds its child views by id, handing them back as one object whose
 * properties the screen reads. Both inflate overloads end in bind. bind returns every view or
 * throws a NullPointerException for the first id it cannot find.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quamero.app.R

/**
 * View binding of fragment_files (the Bravero files tab): toolbar, search field, the list and the
 * loading, no-results and empty states that take its place.
 */
class FragmentFilesBinding private constructor(
    val root: LinearLayout,
    val emptyState: LinearLayout,
    val loadingLayout: LinearLayout,
    val noResultsLayout: LinearLayout,
    val recyclerView: RecyclerView,
    val retryButton: MaterialButton,
    val searchInput: TextInputEditText,
    val searchLayout: TextInputLayout,
    val toolbar: MaterialToolbar
) {
    companion object {
        /**
         * With no parent, the inflater has no parent to build the root's layout params from.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentFilesBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentFilesBinding {
            // The last argument is always false, so inflate returns the layout itself and not the
            // parent. The view is added by hand below.
            val root = inflater.inflate(R.layout.fragment_files, parent, false)
            if (attachToParent) {
                // With a null parent the request to attach is silently dropped.
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): FragmentFilesBinding {
            // The lookups run in this order, and the first id not found throws before any later
            // one is tried.
            val emptyState = view.findViewById<LinearLayout>(R.id.empty_state)
                ?: throw missing(view, R.id.empty_state)
            val loadingLayout = view.findViewById<LinearLayout>(R.id.loading_layout)
                ?: throw missing(view, R.id.loading_layout)
            val noResultsLayout = view.findViewById<LinearLayout>(R.id.no_results_layout)
                ?: throw missing(view, R.id.no_results_layout)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
                ?: throw missing(view, R.id.recycler_view)
            val retryButton = view.findViewById<MaterialButton>(R.id.retry_button)
                ?: throw missing(view, R.id.retry_button)
            val searchInput = view.findViewById<TextInputEditText>(R.id.search_input)
                ?: throw missing(view, R.id.search_input)
            val searchLayout = view.findViewById<TextInputLayout>(R.id.search_layout)
                ?: throw missing(view, R.id.search_layout)
            val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
                ?: throw missing(view, R.id.toolbar)
            // The root must itself be a LinearLayout, or this cast throws ClassCastException.
            return FragmentFilesBinding(
                view as LinearLayout,
                emptyState,
                loadingLayout,
                noResultsLayout,
                recyclerView,
                retryButton,
                searchInput,
                searchLayout,
                toolbar
            )
        }

        /**
         * getResourceName gives the full "package:type/entry" name, so the message shows which id
         * is absent.
         */
        private fun missing(view: View, id: Int): NullPointerException =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
