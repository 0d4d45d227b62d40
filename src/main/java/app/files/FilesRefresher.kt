/*
 * Reloads the contents of the fragment's current folder and rebuilds its list. refresh() sends a
 * SourceRequest with the login, key and fragment.folderId through selection.requestWithFallback on
 * the IO dispatcher. It then refills fragment.files in place, notifies the adapter, stores the
 * list with saveCache and marks the folder as loaded in preferences. A failed result or a thrown
 * exception is shown through fragment.showError, but only while the fragment is still attached.
 */
package app.files

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import app.bravero.FolderListing
import app.bravero.SourceOptions
import app.bravero.SourceRequest
import app.drararen.model.FileItem
import app.drararen.model.FolderItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the folder listing on the IO dispatcher, drops excluded folders and
 * non-video files, sorts the files by name, then caches and renders the list.
 */
internal class FilesRefresher(
    private val fragment: DrararenFilesFragment,
    private val preferences: SharedPreferences,
    private val context: Context,
    private val login: String,
    private val key: String,
) {
    /**
     * The attachment checks sit inside the try, so even an early return passes through finally and
     * clears isLoading.
     */
    @Suppress("TooGenericExceptionCaught", "LogAndThrow")
    suspend fun refresh() {
        try {
            // Check if fragment is still attached
            if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) {
                return
            }

            // Run network call on IO dispatcher
            val result = withContext(
                Dispatchers.IO,
            ) { fragment.selection.requestWithFallback(SourceRequest(login, key, fragment.folderId, 0), SourceOptions(1)) }

            // Check again after network call
            if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) {
                return
            }

            // Data that is not a FolderListing is treated like a failure and shows the error with
            // result.message.
            val data = result.data as? FolderListing
            if (result.success && data != null) {
                // The list is cleared in place and refilled with folders first, then files, before
                // the adapter is notified.
                fragment.files.clear()

                // Skip folders whose name is in the exclusion list
                for (folder in data.folders.filter {
                    it.name !in fragment.excludedCategories
                }) {
                    fragment.files.add(FolderItem(folder))
                    // folderNames is only added to or overwritten here, keyed by folder id, so
                    // entries from earlier listings stay.
                    fragment.folderNames[folder.id] = folder.name
                }

                // Keep only video files, sorted by name
                for (file in data.files.filter { it.isVideo() }.sortedBy { it.name }) {
                    fragment.files.add(FileItem(file))
                }

                fragment.adapter.notifyDataSetChanged()
                DrararenFilesFragment.saveCache(fragment, fragment.files)
                // The loaded flag, keyed by folder id, is written after every successful listing,
                // even an empty one.
                preferences.edit { putBoolean("drararen_files_loaded_${fragment.folderId}", true) }
                // A folder holding only excluded folders and non-video files ends up empty here
                // and shows the empty state.
                if (fragment.files.isEmpty()) {
                    fragment.showEmptyState()
                } else {
                    fragment.showFileList()
                }
            } else {
                if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                    fragment.showError(context.getString(R.string.error_load_files, result.message))
                }
            }
        } catch (e: Exception) {
            Log.e("DrararenFilesFragment", "Error refreshing files: ${e.message}", e)
            if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                fragment.showError(context.getString(R.string.error_send_to_upload_retry, e.message))
            }
        } finally {
            // Runs on every exit, including the early returns and the error paths.
            fragment.isLoading = false
        }
    }
}
