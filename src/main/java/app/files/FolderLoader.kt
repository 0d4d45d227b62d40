/*
 * Runs the API client's folder search on the IO dispatcher, off the caller's thread, and returns
 * its ApiResponse unchanged.
 */
package app.files

import app.bravero.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Refreshes folder contents in an io dispatcher.
 */
internal suspend fun folderLoader(fragment: BraveroFilesFragment, folder: String, query: String): ApiResponse =
    withContext(Dispatchers.IO) {
        fragment.apiClient.searchVideos(folder, query)
    }
