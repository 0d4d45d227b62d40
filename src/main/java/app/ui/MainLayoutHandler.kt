package app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.quamero.app.MainActivity
import com.quamero.app.R
import kotlin.math.max

// Handles the storage permission result and the window insets of MainActivity.
class MainLayoutHandler(private val activity: MainActivity) : ActivityResultCallback<Map<String, Boolean>>, OnApplyWindowInsetsListener {

    /**
     * The permission map holds one entry per requested permission; an empty map can come back when
     * the request is interrupted.
     */
    override fun onActivityResult(permissions: Map<String, Boolean>) {
        // An empty result is treated like a granted one
        if (permissions.isEmpty()) {
            activity.pendingFileCode?.let {
                activity.retryDownload(it)
                activity.pendingFileCode = null
            }
        } else {
            // A single denied permission counts as a denial of the whole request.
            val allGranted = permissions.values.all { isGranted -> isGranted }
            if (!allGranted) {
                // Denied: point the user to the settings if storage access is still missing
                val showDialog = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From Android 13, video access uses READ_MEDIA_VIDEO; older versions need
                    // both the legacy read and write storage permissions.
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                } else {
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                }

                // The dialog appears only if storage access is still missing, since a denial of
                // some other permission does not block downloads.
                if (showDialog) {
                    AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.storage_permission_required_title))
                        .setMessage(activity.getString(R.string.storage_permission_required_message))
                        .setPositiveButton(activity.getString(R.string.open_settings), MainDialogClickListener(activity, 0))
                        .setNegativeButton(activity.getString(R.string.test_ad_dialog_cancel), null)
                        .show()
                    // The pending code is cleared when storage access is denied, so a later grant
                    // from the settings screen does not start a stale download.
                    activity.pendingFileCode = null
                } else {
                    // Storage access is granted, so the pending download goes ahead.
                    activity.pendingFileCode?.let {
                        activity.retryDownload(it)
                        activity.pendingFileCode = null
                    }
                }
            } else {
                // Granted
                activity.pendingFileCode?.let {
                    activity.retryDownload(it)
                    activity.pendingFileCode = null
                }
            }
        }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // System bar insets and display cutout insets
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Taking the larger inset per side means content avoids both the bars and the notch; for
        // example, a top bar of 24px and a cutout of 80px give 80px.
        val cutoutSafe = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

        // Effective padding: max of system bars and cutout
        val effectiveLeft = max(systemBars.left, cutoutSafe.left)
        val effectiveTop = max(systemBars.top, cutoutSafe.top)
        val effectiveRight = max(systemBars.right, cutoutSafe.right)
        val effectiveBottom = max(systemBars.bottom, cutoutSafe.bottom)

        // The status bar background takes the top inset as its top padding
        activity.binding.statusBarBackground.setPadding(
            activity.binding.statusBarBackground.paddingLeft,
            effectiveTop,
            activity.binding.statusBarBackground.paddingRight,
            activity.binding.statusBarBackground.paddingBottom
        )

        // Left and right padding on the root keeps content clear of the cutout.
        // Top and bottom are handled by the status bar background and the bottom views.
        v.setPadding(
            effectiveLeft,
            0,
            effectiveRight,
            0
        )

        // The ad view keeps an 8dp gap above the bottom inset
        val adParams = activity.binding.adView.layoutParams
        if (adParams is ViewGroup.MarginLayoutParams) {
            // 8dp is converted to pixels; for example, at density 2.75 the spacing is 22px.
            val adSpacing = (8 * activity.resources.displayMetrics.density).toInt()

            // Recomputed each time so the margin does not accumulate
            adParams.bottomMargin = adSpacing + effectiveBottom

            // The params are reassigned so the view requests a new layout with the new margin.
            activity.binding.adView.layoutParams = adParams
        }

        // The bottom navigation keeps 16dp above the bottom inset
        activity.binding.bottomNavigation.setPadding(
            activity.binding.bottomNavigation.paddingLeft,
            activity.binding.bottomNavigation.paddingTop,
            activity.binding.bottomNavigation.paddingRight,
            (16 * activity.resources.displayMetrics.density).toInt() + effectiveBottom
        )

        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }
}
