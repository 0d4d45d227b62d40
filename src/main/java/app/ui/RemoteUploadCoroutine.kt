package app.ui

import app.bravero.ApiClient
import app.bravero.uploadUrlRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine wrapper para UploadUrlRequest
 */
class RemoteUploadCoroutine(
    private val repository: ApiClient,
    private val url: String,
    private val remoteUrl: String
) {
    /**
     * The request object is passed as an extra coroutine context element alongside the IO
     * dispatcher, so the block runs off the main thread.
     */
    suspend operator fun invoke() = withContext(Dispatchers.IO) { uploadUrlRequest(url, remoteUrl, repository) }
}
