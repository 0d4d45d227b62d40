/*
 * Resolves a file's page to a direct video address and opens it in FullscreenVideoActivity, or
 * schedules a retry. It follows the same steps as downloadStarter. The scrape goes through
 * urlFetcher on the IO dispatcher, and the fragment is re-checked before it acts on the result.
 */
package app.files

import android.content.Context
import android.content.Intent
import com.quamero.app.FullscreenVideoActivity

/**
 * Opens the fullscreen video player for a file.
 */
internal suspend fun videoPlayerOpener(fragment: BraveroFilesFragment, fileCode: String, context: Context) {
    try {
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return
        val pageUrl = "https://bravero.com/d/$fileCode"
        val result = urlFetcher(fragment, pageUrl)
        // Bails out if the fragment lost its view or activity while the scrape was suspended.
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return
        val activity = fragment.activity ?: return
        if (result.success && !result.cdnUrl.isNullOrEmpty()) {
            val videoUrl = result.cdnUrl
            fragment.settings.prepare(activity, null)
            val intent = Intent(context, FullscreenVideoActivity::class.java).apply {
                putExtra("extra_video_url", videoUrl)
                putExtra("extra_file_code", fileCode)
                // The site's base address travels with the video address and file code to the
                // player.
                putExtra("extra_base_url", "https://bravero.com")
            }
            fragment.startActivity(intent)
        } else {
            if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                // videoRetry is posted after delayMillis with 0 when no usable address came back
                // and 1 when the scrape threw.
                fragment.handler.postDelayed(videoRetry(fragment, fileCode, 0), fragment.delayMillis)
            }
        }
    } catch (_: Exception) {
        if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
            fragment.handler.postDelayed(videoRetry(fragment, fileCode, 1), fragment.delayMillis)
        }
    }
}
