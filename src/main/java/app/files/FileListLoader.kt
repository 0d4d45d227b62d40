/*
 * Loads one page of a folder's file list and merges it into the fragment's list. The mode argument
 * is the page number. After pageLoadJob returns, page, totalPages and resetPaging are updated so
 * PagingScrollListener knows whether more pages remain. Page 1 replaces the list, is cached and
 * sets a preference flag; later pages are appended. The finally block clears fetching on every
 * path, including the early returns.
 */
package app.files

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import app.bravero.FileListPage
import com.quamero.app.R

/**
 * Downloads file pages and updates the UI list.
 */
internal suspend fun fileListLoader(fragment: BraveroFilesFragment, context: Context, mode: Int, prefs: SharedPreferences, folder: String) {
    try {
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return
        val response = pageLoadJob(fragment, folder, mode)
        if (!fragment.isAdded || fragment.isDetached || fragment.binding == null) return
        val pageResult = response.data
        if (response.success && pageResult != null) {
            // A data value of another type throws here and is handled by the catch block below.
            val page = pageResult as FileListPage
            fragment.page = mode
            fragment.totalPages = page.totalPages
            // Reaching the last page, e.g. page 3 of 3, sets resetPaging so the scroll listener
            // stops asking for more.
            fragment.resetPaging = fragment.page >= fragment.totalPages
            val list = fragment.files
            if (fragment.page == 1) list.clear()
            list.addAll(page.files)
            fragment.adapter.notifyDataSetChanged()
            if (fragment.page == 1) {
                fragment.saveFilesToCache(list)
                prefs.edit().putBoolean("bravero_files_loaded", true).apply()
            }
            if (list.isEmpty()) fragment.showNoResults() else fragment.showList()
        } else {
            if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
                // A failure on the first page replaces the screen with an error view; on later
                // pages it only toasts, leaving the shown list visible.
                if (mode == 1) fragment.showError(context.getString(R.string.bravero_files_load_failed, response.message))
                else Toast.makeText(context, context.getString(R.string.bravero_files_load_failed, response.message), Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        if (fragment.isAdded && !fragment.isDetached && fragment.binding != null) {
            if (mode == 1) fragment.showError(context.getString(R.string.bravero_files_error, e.message))
            else Toast.makeText(context, context.getString(R.string.bravero_files_error, e.message), Toast.LENGTH_SHORT).show()
        }
    } finally {
        fragment.fetching = false
    }
}
