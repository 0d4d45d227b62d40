/*
 * Acts on items from the downloads screen, with the kind code choosing the action. It opens a file
 * through a guarded launch, sends a cancel request to the download service, or asks for delete
 * confirmation. Any other code formats collection elements as text.
 */
package app.ui

import android.content.Intent

import androidx.appcompat.app.AlertDialog

import analytics.Analytics
import app.drararen.model.DownloadItem
import com.quamero.app.DownloadsActivity
import com.quamero.app.R
import com.quamero.app.service.DownloadService

import java.io.File

class DownloadsActionFunction(
    val activity: Any?,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        if (kind == 0) {
            val file = item as File
            val downloadsActivity = activity as DownloadsActivity
            // For example, clip.mp4 gives clip, while notes.txt or a bare .mp4 give unknown, since
            // an unchanged or empty name is rejected.
            val fileCode = file.name.removeSuffix(".mp4").takeIf { it != file.name && it.isNotEmpty() } ?: "unknown"
            Analytics.logAction("open_file", "downloads_activity")
            Analytics.logEvent("video_play", mapOf("file_code" to fileCode))
            downloadsActivity.dataRepository.guardedAction(downloadsActivity, LaunchActionLambda(downloadsActivity, file, fileCode))
        } else if (kind == 1) {
            val fileCode = item as String
            val context = activity as DownloadsActivity
            context.startService(Intent(context, DownloadService::class.java).apply {
                action = "com.quamero.app.CANCEL_DOWNLOAD"
                putExtra("file_code", fileCode)
            })
        } else if (kind == 2) {
            val download = item as DownloadItem
            val context = activity as DownloadsActivity
            AlertDialog.Builder(context).setTitle(context.getString(R.string.deleteConfirmTitle))
                .setMessage(context.getString(R.string.deleteConfirmMessage, download.fileName))
                .setPositiveButton(context.getString(R.string.delete), DialogClickListener(0, context, download))
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show()
        } else {
            // Element formatter for a collection's string form; the collection itself prints as a placeholder.
            return if (item === activity) "(this Collection)" else item.toString()
        }
        // The three action kinds return Unit, and only the formatter returns a string.
        return Unit
    }
}
