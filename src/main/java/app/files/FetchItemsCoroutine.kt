/*
 * Loads page 1 of the file list through apiClient on Dispatchers.IO, keeping that call off the
 * caller's thread; exceptions from listFiles reach the caller.
 */
package app.files

import app.bravero.ApiResponse
import app.bravero.FileListPage
import app.bravero.FileListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BraveroFilesFragment.fetchItems(apiKey: String): FileListResponse {
    return withContext(Dispatchers.IO) {
        val client = apiClient
        client.listFiles(apiKey, 1)
    }
}
