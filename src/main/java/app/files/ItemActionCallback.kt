/*
 * Carries out one of three download-list actions on the item the adapter passes to invoke; the
 * type given at construction picks the action. Type 0 opens a local file in
 * FullscreenVideoActivity, and 1 asks DownloadService to cancel a download by file code. Any other
 * value asks the user to confirm before a delete. Each branch casts param to the type it expects,
 * so an argument of the wrong type throws ClassCastException.
 */
package app.files

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.drararen.model.DownloadItem
import app.ui.DialogClickListener
import com.quamero.app.FullscreenVideoActivity
import com.quamero.app.R
import com.quamero.app.service.DownloadService
import java.io.File

class ItemActionCallback(
    private val fragment: DownloadsFragment,
    private val type: Int
) : (Any?) -> Unit {

    override fun invoke(param: Any?) {
        when (type) {
            0 -> {
                // onPlayFile
                val file = param as File
                val name = file.name
                // Fall back to "unknown" when the name has no .mp4 suffix or nothing before it
                val fileCode = name.removeSuffix(".mp4")
                    .takeIf { it != name && it.isNotEmpty() } ?: "unknown"

                val intent = Intent(fragment.requireContext(), FullscreenVideoActivity::class.java).apply {
                    putExtra("extra_file_path", file.absolutePath)
                    putExtra("extra_file_code", fileCode)
                }
                fragment.startActivity(intent)
            }

            1 -> {
                // onCancelDownload
                val fileCode = param as String
                val intent = Intent(fragment.requireContext(), DownloadService::class.java).apply {
                    // The service gets the cancel request as an intent action, with the code under
                    // the file_code extra.
                    action = "com.quamero.app.CANCEL_DOWNLOAD"
                    putExtra("file_code", fileCode)
                }
                fragment.requireContext().startService(intent)
            }

            else -> {
                // onDeleteDownload
                val download = param as DownloadItem
                val message = fragment.getString(R.string.downloads_delete_confirm, download.fileName)

                // Only the positive button acts, passing the fragment and the item to
                // DialogClickListener; the cancel button just dismisses the dialog.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(fragment.getString(R.string.downloads_delete))
                    .setMessage(message)
                    .setPositiveButton(fragment.getString(R.string.delete), DialogClickListener(1, fragment, download))
                    .setNegativeButton(fragment.getString(R.string.button_cancel), null)
                    .show()
            }
        }
    }
}
