/*
 * Sends the login and key through a new DrararenApiService's requestWithFallback and returns its
 * result.
 */
package app.ui

import app.bravero.DrararenCallResult
import app.bravero.SourceOptions
import app.bravero.DrararenApiService
import app.bravero.UrlRequest

suspend fun resolveUrlCoroutine(login: String, key: String): DrararenCallResult {
   return DrararenApiService().requestWithFallback(UrlRequest(login, key, 0), SourceOptions(0))
}
