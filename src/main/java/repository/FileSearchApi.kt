package repository

import app.bravero.ApiClient
import app.bravero.FileListPage
import java.io.IOException

/** Files of a search in the Bravero account, as one page. */
data class FilesFindResult(val result: FileListPage)

/** Search in the Bravero account's files, through the Bravero API [client]. */
class FileSearchApi(private val client: ApiClient) {

    /**
     * Files whose title matches the `body` entry of [filter]; without one, the first page of the
     * account's files. A failed call gives a failure carrying the API's message.
     */
    suspend fun getFilesFind(apiKey: String, filter: Map<String, String>): Result<FilesFindResult> {
        // Always asks for page 1. Without a body entry, null is passed as the search text.
        val response = client.listFiles(apiKey, 1, filter["body"])
        val page = response.result
        return if (response.success && page != null) {
            Result.success(FilesFindResult(page))
        } else {
            // A successful response without a page is also a failure. The exception's message may
            // be null.
            Result.failure(IOException(response.message))
        }
    }
}
