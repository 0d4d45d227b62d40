package app.adapter

import android.view.View

import app.bravero.FolderInfo

/**
 * Row click listener of FileListAdapter. Kind 0 is a folder row: the tapped folder goes to the
 * adapter's onFolderClick, which opens it.
 */
class FolderClickListener(
    val kind: Int,
    val adapter: FileListAdapter,
    val item: Any?
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // Only kind 0 exists and any other kind throws. The cast throws ClassCastException
            // when item is not a FolderInfo.
            0 -> adapter.onFolderClick.invoke(item as FolderInfo)
            else -> throw IllegalArgumentException("Unknown click kind: $kind")
        }
    }
}
