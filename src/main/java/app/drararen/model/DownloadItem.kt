/*
 * One download's display state; progress, speed and byte counts default to zero and the file to
 * null.
 */
package app.drararen.model

import model.DownloadStatus
import java.io.File

data class DownloadItem(
    @JvmField val fileCode: String,
    val fileName: String,
    @JvmField val file: File? = null,
    val status: DownloadStatus,
    val progress: Int = 0,
    val speed: Long = 0L,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val thumbnailUrl: String?
)
