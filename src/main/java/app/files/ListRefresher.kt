/*
 * Replaces the whole file list with the result of a folder search, without paging. It calls
 * folderLoader and re-checks the fragment's view after the suspension. It then clears and refills
 * files and shows either the list or the no-results view.
 */
package app.files

import android.content.Context
import app.drararen.model.BraveroFile
import com.quamero.app.R

/**
 * Replaces the current list with fresh folder content.
 */
internal suspend fun listRefresher(fragment: BraveroFilesFragment, context: Context, folder: String, query: String) {
    try {
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return
        val response = folderLoader(fragment, folder, query)
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return
        val list = response.data
        if (response.success && list != null) {
            val data = list as List<BraveroFile>
            fragment.files.clear()
            fragment.files.addAll(data)
            fragment.adapter.notifyDataSetChanged()
            if (fragment.files.isEmpty()) fragment.showNoResults() else fragment.showList()
        } else {
            // Errors here always use the full-screen error view, because the old list was not
            // kept.
            if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                fragment.showError(context.getString(R.string.bravero_files_load_failed, response.message))
            }
        }
    } catch (e: Exception) {
        if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
            fragment.showError(context.getString(R.string.bravero_files_error, e.message))
        }
    } finally {
        // Clearing fetching on every path, early returns included, lets a later request start.
        fragment.fetching = false
    }
}
