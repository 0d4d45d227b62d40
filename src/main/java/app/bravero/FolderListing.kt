package app.bravero

import app.drararen.model.DrararenFile

/**
 * Content of one Drararen folder: its subfolders and its files, in the order the server lists
 * them.
 */
data class FolderListing(
    val folders: List<FolderInfo>,
    val files: List<DrararenFile>
)
