package app.ui

import app.bravero.DrararenCallResult
import app.bravero.SourceOptions
import app.bravero.SourceRequest
import app.bravero.DrararenApiService

suspend fun fetchSource(
    api: DrararenApiService,
    login: String,
    apiKey: String,
    url: String
): DrararenCallResult {
    // Sends a remote upload (request kind 1) through requestWithFallback and reads its answer with
    // SourceOptions kind 2; callers supply only the account and the link.
    return api.requestWithFallback(
        SourceRequest(
            login,
            apiKey,
            url,
            1,
        ),
        SourceOptions(
            2,
        ),
    )
}
