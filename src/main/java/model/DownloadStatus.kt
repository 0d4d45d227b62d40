package model

/**
 * State of one download, from queued to its final outcome; it travels in parcels by name.
 */
enum class DownloadStatus {
    /**
     * Parcels carry the constant's name, so renaming a constant breaks reading back values stored
     * under the old name.
     */
    PENDING,
    DOWNLOADING,
    COMPLETED,
    FAILED,
    CANCELLED
}
