/*
 * Adds files from the first page whose fileCode is not already in files to the front of the list,
 * notifies the adapter and rewrites the cache; a failed fetch, an unsuccessful response or an
 * error while merging just ends the call.
 */
package app.files

internal suspend fun BraveroFilesFragment.mergeItems(apiKey: String) {
    if (!isAdded || isDetached || binding == null) return
    val response = try {
        fetchItems(apiKey)
    } catch (_: Exception) {
        return
    }
    // Checked again because the fragment may have been removed or lost its view while the fetch
    // was suspended.
    if (!isAdded || isDetached || binding == null) return
    if (!response.success) return
    val latest = response.result ?: return
    try {
        val existing = files.map { it.fileCode }.toHashSet()
        val newItems = latest.files.filter { it.fileCode !in existing }
        if (newItems.isNotEmpty()) {
            files.addAll(0, newItems)
            adapter.notifyItemRangeInserted(0, newItems.size)
            // Only the 200 newest files are cached.
            saveFilesToCache(files.take(200))
        }
    } catch (_: Exception) {
    }
}
