/*
 * Resolves a file's page to a direct video address and hands it to DownloadService, or schedules a
 * retry. The page is scraped through pageFetcher on the IO dispatcher. The fragment is checked for
 * attachment before and after that suspension. On a failed result or an exception, downloadRetry
 * is posted on the fragment's handler after delayMillis.
 */
package app.files

import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import app.drararen.model.BraveroFile
import com.quamero.app.R
import com.quamero.app.service.DownloadService

/**
 * Starts a download through the download service.
 */
internal suspend fun downloadStarter(fragment: BraveroFilesFragment, file: BraveroFile, context: Context) {
    try {
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return
        val pageUrl = "https://bravero.com/d/${file.fileCode}"
        val result = pageFetcher(fragment, pageUrl)
        // The scrape suspends, so the fragment may have lost its view meanwhile; returning here
        // keeps the code from touching it.
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return
        val activity = fragment.activity ?: return
        if (result.success && !result.cdnUrl.isNullOrEmpty()) {
            val videoUrl = result.cdnUrl
            fragment.settings.prepare(activity, null)
            val intent = Intent(context, DownloadService::class.java).apply {
                putExtra("video_url", videoUrl)
                putExtra("file_code", file.fileCode)
            }
            // From Android 8.0 a service started from the background must go through
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(intent)
            Toast.makeText(context, context.getString(R.string.bravero_download_started, file.title), Toast.LENGTH_SHORT).show()
        } else {
            if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                // The retry flag is 0 when the scrape gave no usable address and 1 when it threw.
                fragment.handler.postDelayed(downloadRetry(fragment, file, 0), fragment.delayMillis)
            }
        }
    } catch (_: Exception) {
        if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
            fragment.handler.postDelayed(downloadRetry(fragment, file, 1), fragment.delayMillis)
        }
    }
}
