package app.drararen.model

/**
 * Wraps a DrararenFile so files can share one list with folders.
 */
data class FileItem(val file: DrararenFile) : FileItem2()
