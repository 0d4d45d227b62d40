/*
 * Rebuilds a DownloadProgress from a Parcel, reading the fields in the order writeToParcel wrote
 * them.
 */
package app.drararen.model

import model.DownloadStatus
import android.os.Parcel
import android.os.Parcelable

class DownloadProgressCreator : Parcelable.Creator<DownloadProgress> {
    override fun createFromParcel(parcel: Parcel): DownloadProgress {
        // Missing strings become empty, and a null status name falls back to PENDING, while an
        // unrecognised name makes valueOf throw IllegalArgumentException.
        return DownloadProgress(
            id = parcel.readString() ?: "",
            fileName = parcel.readString() ?: "",
            url = parcel.readString() ?: "",
            filePath = parcel.readString() ?: "",
            totalBytes = parcel.readLong(),
            downloadedBytes = parcel.readLong(),
            status = DownloadStatus.valueOf(parcel.readString() ?: DownloadStatus.PENDING.name),
            progress = parcel.readInt(),
            speed = parcel.readLong(),
            estimatedTimeRemaining = parcel.readLong(),
            downloadDate = parcel.readLong()
        )
    }
    /**
     * Returns an all-null array of the requested size, as the Parcelable contract expects.
     */
    override fun newArray(size: Int): Array<DownloadProgress?> = arrayOfNulls(size)
}
