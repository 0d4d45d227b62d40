package app.ui

import android.view.View
import android.view.ViewGroup

import com.quamero.app.MyFilesActivity

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the UI for edge-to-edge display using the system bar and display cutout insets.
 */
internal class WindowInsetsPaddingListener(
    private val activity: MyFilesActivity
) : OnApplyWindowInsetsListener {
    /**
     * Splits the insets across views: the root takes the sides, the app bar the top, and the image
     * the bottom.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Including the display cutout keeps content clear of notches as well as the status and
        // navigation bars.
        val navInsets = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or
            WindowInsetsCompat.Type.displayCutout()
        )
        val l = navInsets.left
        val t = navInsets.top
        val r = navInsets.right
        val b = navInsets.bottom

        // Top and bottom are zero here so the app bar and image can take those insets without
        // doubling them.
        v.setPadding(l, 0, r, 0)

        // Apply top padding to the AppBarLayout instead of the view itself
        activity.binding.appBar.setPadding(activity.binding.appBar.paddingLeft, t, activity.binding.appBar.paddingRight, activity.binding.appBar.paddingBottom)

        // Apply bottom margin to the image
        val fabParams = activity.binding.bottomImage.layoutParams as? ViewGroup.MarginLayoutParams
        // The safe cast skips the margin when the image is not in a margin-capable parent.
        if (fabParams != null) {
            // 8dp plus the bottom inset
            fabParams.bottomMargin = b + (8 * activity.resources.displayMetrics.density).toInt()
            // Reassigning the layout params makes the view request a new layout with the changed
            // margin.
            activity.binding.bottomImage.layoutParams = fabParams
        }

        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }
}
