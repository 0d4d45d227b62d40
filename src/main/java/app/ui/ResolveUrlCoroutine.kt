package app.ui

import app.bravero.DrararenCallResult
import app.bravero.SourceOptions
import app.bravero.DrararenApiService
import app.bravero.UrlRequest

/**
 * The request is sent with index 0 and default source options, and a fallback is handled by the
 * service.
 */
suspend fun resolveUrlCoroutine(downloadUrl: String, filename: String): DrararenCallResult {
   return DrararenApiService().requestWithFallback(UrlRequest(downloadUrl, filename, 0), SourceOptions(0))
}
