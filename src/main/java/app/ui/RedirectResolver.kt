/*
 * Resolves a pasted link to a playable download on a coroutine and reports each step to
 * MainActivity through runnables posted to the UI thread. An optional first step swaps the URL for
 * a redirect target. The resulting URL then picks the Drararen or Bravero path, and either path
 * stores the file code, site URL and thumbnail on the activity before posting its result. Any
 * exception escaping these steps ends in ErrorUiRunnable kind 2.
 */
package app.ui

import android.net.Uri
import android.util.Log
import app.bravero.BraveroScraper
import com.quamero.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

suspend fun resolveRedirect(
    activity: MainActivity,
    url: String
) {
    // The URL lives in a Ref so the redirect step can replace it and resolveLink later reads the
    // replaced value.
    val currentUrl = Ref.ObjectRef<String>()
    currentUrl.element = url
    try {
        var siteUrl: String? = null
        var redirectUrl: String?
        var byosHost = try {
            val uri = Uri.parse(url)
            uri.host
        } catch (ignored: Exception) {
            null
        }

        // Links on this host are first resolved to the real video URL; a failure here is only logged
        if (byosHost == "api.duniastreaming.vip") {
            activity.runOnUiThread(UiActionRunnable(activity, 11))
            try {
                val byosRedirect = withContext(Dispatchers.IO) {
                    RequestDownloadLinkJob(activity, url).invoke()
                }
                // An empty redirect result keeps the original URL. Only a non-empty one replaces
                // it, and StatusUpdater kind 0 shows it in the URL field.
                if (byosRedirect.length > 0) {
                    redirectUrl = byosRedirect
                    currentUrl.element = redirectUrl
                    activity.runOnUiThread(StatusUpdater(activity, redirectUrl, 0))
                }
            } catch (e: Exception) {
                // The error is only logged, reusing these variables as message and tag, and
                // execution falls through to host detection with the unchanged URL.
                redirectUrl = "Error resolving redirect in loadVideo: ${e.message}"
                byosHost = "MainActivity"
                Log.e(byosHost, redirectUrl, e)
            }
        }

        // Host detection uses substring matches on the lowercased URL, so these names anywhere in
        // the URL pick the Drararen path.
        val lowerUrl = currentUrl.element.lowercase(java.util.Locale.ROOT)
        if (lowerUrl.contains("drararen") || lowerUrl.contains("strcloud") || lowerUrl.contains("shavetape") || lowerUrl.contains("strtape") || lowerUrl.contains("playtape") || lowerUrl.contains("advertape.net")) {
            activity.selectedHost = "drararen"
            // A null file code ends the Drararen path after UI action 15 is posted, and nothing is
            // fetched.
            redirectUrl = activity.drararenExtractor.extractFileCode(currentUrl.element)
            if (redirectUrl == null) {
                activity.runOnUiThread(UiActionRunnable(activity, 15))
                return
            }
            siteUrl = activity.drararenExtractor.extractSiteUrl(currentUrl.element)
            activity.runOnUiThread(UiActionRunnable(activity, 16))
            activity.fileCode = redirectUrl
            activity.siteUrl = siteUrl
            // fetchDownloadLink returns a Result: success with a link, success with null, and
            // failure each post a different UI runnable.
            val drararenResult = activity.drararenExtractor.fetchDownloadLink(redirectUrl, siteUrl)
            if (drararenResult.isSuccess) {
                val downloadLink = drararenResult.getOrNull()
                if (downloadLink != null) {
                    analytics.Analytics.logExtractionResult(redirectUrl, true)
                    activity.thumbnailUrl = downloadLink.thumbnailUrl
                    activity.runOnUiThread(TaskRunnable(4, activity, downloadLink))
                } else {
                    activity.runOnUiThread(UiActionRunnable(activity, 12))
                }
            } else {
                activity.runOnUiThread(TaskRunnable(5, activity, drararenResult.exceptionOrNull()))
            }
        } else {
            activity.selectedHost = "bravero"
            val scraper = BraveroScraper()
            redirectUrl = BraveroScraper.extractFileCode(currentUrl.element)
            // The Bravero extractor signals a missing code with an empty string, not with null.
            if (redirectUrl.length == 0) {
                activity.runOnUiThread(UiActionRunnable(activity, 13))
            } else {
                activity.runOnUiThread(UiActionRunnable(activity, 14))
                activity.fileCode = redirectUrl
                // On this path the site URL is fixed rather than extracted from the link.
                activity.siteUrl = "https://bravero.com"
                val braveroResult = withContext(Dispatchers.IO) {
                    resolveLink(scraper, currentUrl)
                }
                // Success and failure both go through ExtractionResultUpdater, kind 0 for success
                // and 1 for failure.
                if (braveroResult.success) {
                    activity.thumbnailUrl = braveroResult.thumbnailUrl
                    activity.runOnUiThread(ExtractionResultUpdater(activity, braveroResult, 0))
                } else {
                    activity.runOnUiThread(ExtractionResultUpdater(activity, braveroResult, 1))
                }
            }
        }
    } catch (e: Exception) {
        activity.runOnUiThread(ErrorUiRunnable(activity, e, 2))
    }
}

/**
 * The coroutine block MainActivity launches for a link: [resolveRedirect] for [url].
 */
class RedirectResolver(
    private val activity: MainActivity,
    private val url: String
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is ignored, and resolveRedirect runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        resolveRedirect(activity, url)
    }
}
