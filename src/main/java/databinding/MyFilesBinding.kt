/*
 * Inflates or binds the My Files layout and holds typed references to its app bar, toolbar, tabs,
 * pager and bottom image. Both inflate overloads end in bind. bind looks each view up once by id
 * and throws on the first one absent, so a caller never gets a binding with a missing view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.quamero.app.R

/**
 * View binding of activity_my_files: the app bar with its toolbar and tabs, the pager the tabs
 * drive, and the banner image at the bottom.
 */
class MyFilesBinding private constructor(
    val root: LinearLayout,
    val appBar: AppBarLayout,
    val bottomImage: ImageView,
    val pager: ViewPager2,
    val tabs: TabLayout,
    val toolbar: MaterialToolbar
) {
    companion object {
        /**
         * With no parent, the root's layout_ attributes are not turned into layout params, so
         * whoever adds the root must size it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MyFilesBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MyFilesBinding {
            // The parent, if any, only supplies layout params here. Attaching is done separately
            // below, and a null parent with attachToParent true skips it.
            val root = inflater.inflate(R.layout.activity_my_files, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): MyFilesBinding {
            val appBar = view.findViewById<AppBarLayout>(R.id.app_bar)
                ?: throw missing(view, R.id.app_bar)
            val bottomImage = view.findViewById<ImageView>(R.id.bottom_image)
                ?: throw missing(view, R.id.bottom_image)
            val pager = view.findViewById<ViewPager2>(R.id.pager)
                ?: throw missing(view, R.id.pager)
            val tabs = view.findViewById<TabLayout>(R.id.tabs)
                ?: throw missing(view, R.id.tabs)
            val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
                ?: throw missing(view, R.id.toolbar)
            // The root cast throws ClassCastException if the layout's root is not a LinearLayout.
            return MyFilesBinding(view as LinearLayout, appBar, bottomImage, pager, tabs, toolbar)
        }

        /**
         * The message gives the id's full resource name, such as com.quamero.app:id/pager.
         */
        private fun missing(view: View, id: Int): NullPointerException =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
