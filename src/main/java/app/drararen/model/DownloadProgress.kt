/*
 * Records a download's byte counts, status, speed and timing so that it can travel through an
 * Android Parcel. writeToParcel flattens the fields in a fixed order, and DownloadProgressCreator
 * reads them back in that same order to rebuild the object.
 */
package app.drararen.model

import model.DownloadStatus
import android.os.Parcel
import android.os.Parcelable

data class DownloadProgress(
    val id: String,
    val fileName: String,
    val url: String,
    val filePath: String,
    val totalBytes: Long,
    val downloadedBytes: Long,
    val status: DownloadStatus,
    val progress: Int,
    val speed: Long,
    val estimatedTimeRemaining: Long,
    val downloadDate: Long
) : Parcelable {
    /**
     * A new entry: nothing remaining to estimate yet, dated now.
     */
    constructor(
        id: String,
        fileName: String,
        url: String,
        filePath: String,
        downloadedBytes: Long,
        totalBytes: Long,
        status: DownloadStatus,
        progress: Int,
        speed: Long
    ) : this(id, fileName, url, filePath, totalBytes, downloadedBytes, status, progress, speed, 0L, System.currentTimeMillis())

    override fun describeContents(): Int = 0

    /**
     * The field order here must match the reads in DownloadProgressCreator exactly, because Parcel
     * data carries no field names and a swap would silently mix up values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(fileName)
        parcel.writeString(url)
        parcel.writeString(filePath)
        parcel.writeLong(totalBytes)
        parcel.writeLong(downloadedBytes)
        // Stored as the constant name, which the creator turns back into a status with valueOf.
        parcel.writeString(status.name)
        parcel.writeInt(progress)
        parcel.writeLong(speed)
        parcel.writeLong(estimatedTimeRemaining)
        parcel.writeLong(downloadDate)
    }

    companion object {
        @JvmField
        val CREATOR = DownloadProgressCreator()
    }
}
