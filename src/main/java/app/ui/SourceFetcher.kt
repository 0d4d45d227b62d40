package app.ui

import app.bravero.DrararenCallResult
import app.bravero.SourceOptions
import app.bravero.SourceRequest
import app.bravero.DrararenApiService

suspend fun fetchSource(
    api: DrararenApiService,
    url: String,
    referer: String,
    origin: String
): DrararenCallResult {
    // Sends the request through requestWithFallback with fixed numeric settings 1 and 2; callers
    // supply only the URL and headers.
    return api.requestWithFallback(
        SourceRequest(
            url,
            referer,
            origin,
            1,
        ),
        SourceOptions(
            2,
        ),
    )
}
