/*
 * Requests the next page of files when the user scrolls to the end of the list.
 */
package app.files

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PagingScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val fragment: BraveroFilesFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val visible = layoutManager.childCount
        val total = layoutManager.itemCount
        val first = layoutManager.findFirstVisibleItemPosition()
        // Fires only when no load runs, paging isn't finished, at least 20 items exist and the
        // view has reached the end, e.g. first 15 plus 5 visible meets 20 items.
        if (!fragment.fetching && !fragment.resetPaging && visible + first >= total && first >= 0 && total >= 20) {
            if (fragment.page < fragment.totalPages) {
                fragment.fetchFiles(fragment.page + 1)
            } else {
                // Past the last page, later scrolls skip this check.
                fragment.resetPaging = true
            }
        }
    }
}
