package app.drararen.model

import app.bravero.FolderInfo

/**
 * One row of a Drararen folder listing: either a folder ([FolderItem]) or a file ([FileItem]).
 * Sealed, so a `when` over the two kinds needs no else branch.
 */
sealed class DrararenListItem {
    /**
     * Wraps a DrararenFile so files can share one list with folders.
     */
    data class FileItem(val file: DrararenFile) : DrararenListItem()

    /**
     * Wraps a FolderInfo so folders can share one list with files.
     */
    data class FolderItem(val folder: FolderInfo) : DrararenListItem()
}
