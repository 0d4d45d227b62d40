/*
 * Inflates fragment_drararen_files and looks up its five named child views. A missing one fails at
 * once with a NullPointerException naming the id, rather than surfacing later as a null view. Both
 * inflate overloads end in bind, which can also wrap a view inflated elsewhere. The root must be a
 * ConstraintLayout.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.quamero.app.R

/**
 * View binding of fragment_drararen_files. The constructor takes the views in the order of their
 * id names, as DrararenFilesFragment builds it after its own lookups.
 */
class DrararenFilesBinding(
    val root: ConstraintLayout,
    val emptyLayout: LinearLayout,
    val loginButton: MaterialButton,
    val loginLayout: LinearLayout,
    val recyclerView: RecyclerView,
    val toolbar: MaterialToolbar
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DrararenFilesBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DrararenFilesBinding {
            // Inflated with attach set to false and added by hand below. This way, bind always
            // receives the layout's own root rather than the parent.
            val root = inflater.inflate(R.layout.fragment_drararen_files, parent, false)
            if (attachToParent) {
                // With a null parent nothing is attached, even when attachToParent is true.
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): DrararenFilesBinding {
            val emptyLayout = view.findViewById<LinearLayout>(R.id.empty_layout)
                ?: throw missing(view, R.id.empty_layout)
            val loginButton = view.findViewById<MaterialButton>(R.id.login_button)
                ?: throw missing(view, R.id.login_button)
            val loginLayout = view.findViewById<LinearLayout>(R.id.login_layout)
                ?: throw missing(view, R.id.login_layout)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
                ?: throw missing(view, R.id.recycler_view)
            val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
                ?: throw missing(view, R.id.toolbar)
            // This cast throws ClassCastException if the layout's root is not a ConstraintLayout.
            return DrararenFilesBinding(
                view as ConstraintLayout,
                emptyLayout,
                loginButton,
                loginLayout,
                recyclerView,
                toolbar
            )
        }

        /**
         * getResourceName gives the full name, for example com.quamero.app:id/login_button, so the
         * message shows which view is missing.
         */
        private fun missing(view: View, id: Int): NullPointerException =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
