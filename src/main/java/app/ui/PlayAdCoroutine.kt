/*
 * Resolves an ad URL and starts playback on the UI thread. If the lowercased URL contains one of
 * the listed substrings, the activity's extractor tries to turn it into a direct URL. A missing
 * video id or resolved URL keeps the original URL. Any exception posts ActivityTask mode 3
 * instead.
 */
package app.ui

import android.util.Log
import app.tasks.ActivityTask
import com.quamero.app.CustomInterstitialActivity
import java.util.Locale

suspend fun playAdCoroutine(adUrl: String, activity: CustomInterstitialActivity) {
   var url: String = adUrl
   try {
      val lowerUrl = adUrl.lowercase(Locale.ROOT)
      if (lowerUrl.contains("drararen")
         || lowerUrl.contains("strcloud")
         || lowerUrl.contains("shavetape")
         || lowerUrl.contains("strtape")
         || lowerUrl.contains("playtape")
         || lowerUrl.contains("advertape.net")) {
         val videoId = activity.drararenExtractor.extractVideoId(adUrl)
         if (videoId != null) {
            val domain = activity.drararenExtractor.extractDomain(adUrl)
            // getOrNull turns a failed result into null, so a failed resolve falls back silently
            // to adUrl.
            val resolved = activity.drararenExtractor.resolveDirectUrl(videoId, domain).getOrNull()
            if (resolved != null) {
               url = resolved
            }
         }
      }

      activity.runOnUiThread(TaskRunnable(0, activity, url))
   } catch (error: Exception) {
      Log.e("CustomInterstitial", "Error playing ad: ${error.message}")
      activity.runOnUiThread(ActivityTask(activity, 3))
   }
}
