package app.ui

import app.bravero.ApiClient
import app.bravero.ApiResponse

/**
 * Adds the video at [url] to the Bravero account of [apiKey] (upload by URL). The response's data
 * is the id of the new upload.
 */
class FetchFilesJob(
    private val client: ApiClient,
    private val apiKey: String,
    private val url: String
) {
    /**
     * A new RemoteUploadCoroutine is made per call, so the job can be invoked again.
     */
    suspend operator fun invoke(): ApiResponse = RemoteUploadCoroutine(client, apiKey, url).invoke()
}
