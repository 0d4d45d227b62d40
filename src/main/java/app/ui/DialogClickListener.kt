/*
 * Handles the positive button of a delete confirmation. The kind code picks whether the owner is
 * the downloads activity or the downloads fragment. Both paths delete the file if it exists, clear
 * its thumbnail preference, remove the adapter row and show a toast.
 */
package app.ui

import android.content.DialogInterface

import app.files.DownloadsFragment
import app.drararen.model.DownloadItem
import com.quamero.app.DownloadsActivity
import com.quamero.app.R

class DialogClickListener(
    val kind: Int,
    val activity: Any?,
    val item: Any?,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Kind 0 comes from the activity's delete dialog, and an owner of any other type here
        // throws a ClassCastException.
        if (kind == 0) {
            val modernActivity = activity as DownloadsActivity
            val download = item as DownloadItem
            download.file?.let { if (it.exists()) it.delete() }
            val preferencesManager = modernActivity.preferencesManager
            // Drop the cached thumbnail of the deleted download.
            preferencesManager.sharedPreferences.edit().remove("thumbnail_" + download.fileCode).apply()
            modernActivity.adapter.removeItem(download.fileCode)
            android.widget.Toast.makeText(modernActivity, modernActivity.getString(R.string.deleteSuccess), android.widget.Toast.LENGTH_SHORT).show()
        } else if (kind == 1) {
            val fragment = activity as DownloadsFragment
            val download = item as DownloadItem
            download.file?.let { if (it.exists()) it.delete() }
            // When the fragment has no storage, the thumbnail entry is left in place.
            fragment.storage?.let { it.sharedPreferences.edit().remove("thumbnail_" + download.fileCode).apply() }
            fragment.adapter.removeItem(download.fileCode)
            android.widget.Toast.makeText(fragment.requireContext(), fragment.getString(R.string.deleteSuccess), android.widget.Toast.LENGTH_SHORT).show()
            // Only the fragment path reloads its list after removing the row.
            fragment.loadDownloads()
        }
    }
}
