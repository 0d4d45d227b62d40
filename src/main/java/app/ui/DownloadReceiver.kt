package app.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import app.drararen.model.DownloadItem
import app.files.DownloadsFragment
import com.quamero.app.DownloadsActivity
import com.quamero.app.R
import download.DownloadTracker
import model.DownloadStatus

/**
 * Receives the download broadcasts of DownloadTracker for a downloads screen: kind 0 serves
 * DownloadsActivity, kind 1 DownloadsFragment. Progress adds or updates the active download of
 * that file code; complete, failed and cancelled drop it and rescan the folder, where a completed
 * file now shows.
 */
class DownloadReceiver(
    val owner: Any?,
    val kind: Int
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> {
                // Kind 0 needs a DownloadsActivity owner; any other owner fails here with a
                // ClassCastException.
                val activity = owner as DownloadsActivity
                // A finishing or destroyed activity still gets its list updated, but its views are
                // not touched.
                val hasView = !activity.isFinishing && !activity.isDestroyed
                handle(context, intent, activity.downloads, hasView, { activity.adapter.refreshDownloads() }, { activity.loadDownloads() })
            }
            1 -> {
                // The fragment keeps this receiver registered while it has no view, so the active
                // list is kept up to date then too and the view is only touched when it exists.
                val fragment = owner as DownloadsFragment
                handle(context, intent, fragment.downloads, fragment.view != null, { fragment.adapter.refreshDownloads() }, { fragment.loadDownloads() })
            }
            else -> throw IllegalArgumentException("Unknown receiver kind: $kind")
        }
    }

    private fun handle(
        context: Context,
        intent: Intent,
        downloads: MutableList<DownloadItem>,
        hasView: Boolean,
        showDownloads: () -> Unit,
        reload: () -> Unit
    ) {
        // A broadcast without a file code is ignored, since every action finds its entry by that
        // code.
        val fileCode = intent.getStringExtra("file_code") ?: return
        when (intent.action) {
            "com.quamero.app.DOWNLOAD_PROGRESS" -> {
                // The index is -1 when this code is not listed yet, and getOrNull(-1) then gives a
                // null previous entry.
                val index = downloads.indexOfFirst { it.fileCode == fileCode }
                val previous = downloads.getOrNull(index)
                // The name falls back from the listed entry to the tracker's task, then to the
                // file code itself. A missing number extra reads as 0, and a missing thumbnail
                // keeps the earlier one.
                val item = DownloadItem(
                    fileCode = fileCode,
                    fileName = previous?.fileName ?: activeFileName(fileCode) ?: fileCode,
                    status = DownloadStatus.DOWNLOADING,
                    progress = intent.getIntExtra("progress", 0),
                    speed = intent.getLongExtra("speed", 0L),
                    downloadedBytes = intent.getLongExtra("downloaded_bytes", 0L),
                    totalBytes = intent.getLongExtra("total_bytes", 0L),
                    thumbnailUrl = intent.getStringExtra("thumbnail_url") ?: previous?.thumbnailUrl
                )
                if (index >= 0) {
                    downloads[index] = item
                    if (hasView) showDownloads()
                } else {
                    // A new download may replace the empty state, which the reload decides.
                    downloads.add(item)
                    if (hasView) reload()
                }
            }
            "com.quamero.app.DOWNLOAD_COMPLETE",
            "com.quamero.app.DOWNLOAD_CANCELLED" -> {
                // Every entry with this code goes, so duplicates go too; no match changes nothing.
                downloads.removeAll { it.fileCode == fileCode }
                if (hasView) reload()
            }
            "com.quamero.app.DOWNLOAD_FAILED" -> {
                downloads.removeAll { it.fileCode == fileCode }
                if (hasView) {
                    // A missing message still shows the toast, with an empty error text.
                    val error = intent.getStringExtra("error_message") ?: ""
                    Toast.makeText(context, context.getString(R.string.download_error, error), Toast.LENGTH_SHORT).show()
                    reload()
                }
            }
        }
    }

    /**
     * The name of the file a running download writes, from the tracker's entry whose id starts
     * with this file code (ids are fileCode_millis_nanos).
     */
    private fun activeFileName(fileCode: String): String? =
        DownloadTracker.getInstance().tasks.values
            .firstOrNull { it.id.substringBefore("_") == fileCode }
            ?.fileName
}
