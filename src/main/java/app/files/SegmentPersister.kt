package app.files

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast

import com.quamero.app.R
import com.quamero.app.service.DownloadService

/**
 * Per-file actions of the Bravero files list that leave the app's screens: the download handed
 * to the download service, and a file link put on the clipboard.
 */
class SegmentPersister {

    /**
     * Starts the download service on this video URL. The service adds the ".mp4" extension to the
     * title itself, so a file name given with it is passed without.
     */
    fun initiateSegmentDownload(context: Context, videoUrl: String, fileCode: String, fileName: String) {
        // Only an exact, lower-case ".mp4" ending is removed. For example, "clip.mp4" gives
        // "clip", and "clip.MP4" stays as it is.
        val title = fileName.removeSuffix(".mp4")
        // These extra keys must match the ones DownloadService reads.
        val intent = Intent(context, DownloadService::class.java).apply {
            putExtra("video_url", videoUrl)
            putExtra("file_code", fileCode)
            putExtra("title", title)
        }
        // From Android O onward a background start requires startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(intent)
        Toast.makeText(context, context.getString(R.string.bravero_download_started, title), Toast.LENGTH_SHORT).show()
    }

    /**
     * Puts the text on the clipboard and confirms it with the given message.
     */
    fun copyToClipboard(context: Context, text: String, message: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces whatever clip was there before. The label comes from the app's strings.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.clipboard_label), text))
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
