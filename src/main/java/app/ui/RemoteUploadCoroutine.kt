package app.ui

import app.bravero.ApiClient
import app.bravero.uploadUrlRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine wrapper para UploadUrlRequest
 */
class RemoteUploadCoroutine(
    private val client: ApiClient,
    private val apiKey: String,
    private val url: String
) {
    /** The request runs on the IO dispatcher, off the main thread. */
    suspend operator fun invoke() = withContext(Dispatchers.IO) { uploadUrlRequest(apiKey, url, client) }
}
