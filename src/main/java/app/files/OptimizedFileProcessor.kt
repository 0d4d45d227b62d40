package app.files

import app.drararen.model.BraveroFile

/**
 * Prepares search results for the Bravero list.
 */
object OptimizedFileProcessor {
    /**
     * Drops the entries the list cannot act on: without a file code there is nothing to play,
     * download or link.
     */
    fun filterExcludedFiles(files: List<BraveroFile>): List<BraveroFile> =
        files.filter { it.fileCode.isNotBlank() }
}
