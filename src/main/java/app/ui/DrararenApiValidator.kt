package app.ui

import app.bravero.DrararenCallResult
import app.bravero.DrararenApiService
import app.bravero.SourceOptions
import app.bravero.UrlRequest

/**
 * Checks a Drararen login and API key against the account endpoint, trying the API hosts in turn.
 * A valid pair gives a successful response whose data is the app.bravero.DrararenAccountInfo of the
 * account (email and signup date); otherwise the message says what went wrong.
 */
class DrararenApiValidator(
    private val service: DrararenApiService = DrararenApiService(),
) {
    /** Main-safe: the request runs on the IO dispatcher inside requestWithFallback. */
    suspend fun validateApi(login: String, key: String): DrararenCallResult =
        service.requestWithFallback(UrlRequest(login, key, 0), SourceOptions(0))
}
