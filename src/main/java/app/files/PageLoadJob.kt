package app.files

import app.bravero.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Wraps file page download in an io dispatcher.
 */
internal suspend fun pageLoadJob(fragment: BraveroFilesFragment, fileCode: String, page: Int): ApiResponse =
    withContext(Dispatchers.IO) {
        // The network call runs off the main thread, and the caller resumes on its own dispatcher
        // afterwards.
        fragment.apiClient.fetchFileList(fileCode, page)
    }
