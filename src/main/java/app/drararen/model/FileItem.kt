package app.drararen.model

/**
 * Wraps a DrararenFile so files can share one list with folders.
 */
typealias FileItem = DrararenListItem.FileItem
