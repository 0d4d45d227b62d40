package app.bravero

import app.drararen.model.BraveroFile
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Client of the Bravero API (doodapi.co). The request functions (accountInfoRequest,
 * fileListRequest, searchVideosRequest, uploadUrlRequest) send their calls through [httpClient];
 * the members here run them on the IO dispatcher, so callers may call them from the main thread.
 */
class ApiClient {

    /**
     * A 30-second limit each for connecting, reading and writing. All request functions share this
     * client and its connection pool.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /** One page of the account's files; data is a [FileListPage]. */
    suspend fun fetchFileList(apiKey: String, page: Int): ApiResponse =
        withContext(Dispatchers.IO) { fileListRequest(apiKey, page, this@ApiClient) }

    /** Files whose title matches [searchTerm]; data is a list of BraveroFile sorted by title. */
    suspend fun searchVideos(apiKey: String, searchTerm: String): ApiResponse =
        withContext(Dispatchers.IO) { searchVideosRequest(apiKey, searchTerm, this@ApiClient) }

    /**
     * Page [page] of the file list, or, when [query] is not blank, the search results for it as
     * one single page.
     */
    suspend fun listFiles(apiKey: String, page: Int, query: String? = null): FileListResponse {
        // A null, empty or whitespace-only query lists the page. When searching, the page argument
        // is ignored.
        if (query.isNullOrBlank()) {
            val response = fetchFileList(apiKey, page)
            // The cast is nullable, so a failed call passes on a null page with its message.
            return FileListResponse(response.success, response.data as FileListPage?, response.message)
        }
        val response = searchVideos(apiKey, query)
        if (!response.success) {
            return FileListResponse(false, null, response.message)
        }
        @Suppress("UNCHECKED_CAST")
        val files = response.data as List<BraveroFile>
        // Search results come as one page, with the match count as both totals. For example, 7
        // matches give FileListPage(files, 1, 7, 7).
        return FileListResponse(true, FileListPage(files, 1, files.size, files.size), response.message)
    }
}
