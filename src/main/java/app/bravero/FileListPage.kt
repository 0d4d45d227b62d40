package app.bravero

import app.drararen.model.BraveroFile

/**
 * One page of the account's file list: the files on it, the number of pages the account has, the
 * total number of files and the number on this page.
 */
data class FileListPage(
    val files: List<BraveroFile>,
    val totalPages: Int,
    val resultsTotal: Int,
    val results: Int
)
