package migration

import android.app.Activity
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import android.widget.Toast
import app.drararen.model.DownloadProgress
import com.quamero.app.R
import download.DownloadTracker
import model.DownloadStatus
import util.AppLog
import java.io.File
import java.util.concurrent.Executors

/**
 * Keeps every download in one folder, Downloads/QuameRo: makes sure the folder exists and moves
 * into it the finished downloads recorded at another path.
 */
class DownloadFileLocationMigrationManager private constructor() {

    companion object {
        const val FOLDER_NAME = "QuameRo"
        private const val TAG = "DownloadPathMigration"

        @Volatile
        private var instance: DownloadFileLocationMigrationManager? = null

        @JvmStatic
        fun getInstance(): DownloadFileLocationMigrationManager =
            instance ?: synchronized(this) {
                // Checked again under the lock, so two threads racing on first use still create
                // only one instance.
                instance ?: DownloadFileLocationMigrationManager().also { instance = it }
            }
    }

    // One worker, so two checks started in a row never move the same file at once.
    private val executor = Executors.newSingleThreadExecutor()

    /** The folder every download is written to. */
    fun downloadDirectory(): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FOLDER_NAME)

    /**
     * Checks the download folder and moves stray downloads into it, off the main thread. With
     * [showResult] the outcome is shown to the user as a toast.
     */
    fun checkAndFixDownloadPaths(activity: Activity, showResult: Boolean) {
        val context = activity.applicationContext
        executor.execute {
            // Any exception becomes the error message, so the toast still shows and the worker
            // thread survives.
            val message = try {
                val target = downloadDirectory()
                // isDirectory is checked first because mkdirs returns false for a folder that
                // already exists.
                if (!target.isDirectory && !target.mkdirs()) {
                    activity.getString(R.string.download_folder_error, target.absolutePath)
                } else {
                    val moved = moveTrackedDownloads(target)
                    if (moved.isNotEmpty()) {
                        // Scanning makes the moved files visible to other apps at their new paths.
                        MediaScannerConnection.scanFile(context, moved.map { it.absolutePath }.toTypedArray(), null, null)
                        activity.getString(R.string.download_files_moved, moved.size, target.absolutePath)
                    } else {
                        activity.getString(R.string.download_folder_ok, target.absolutePath)
                    }
                }
            } catch (e: Exception) {
                AppLog.warn("Error checking download paths: ", e.message, TAG, e)
                activity.getString(R.string.download_folder_error, e.message ?: "")
            }
            if (showResult) {
                // Toasts must be shown from the main thread.
                activity.runOnUiThread { Toast.makeText(context, message, Toast.LENGTH_LONG).show() }
            }
        }
    }

    /**
     * Finished downloads whose file lies outside [target] are moved into it and their recorded
     * path is updated.
     */
    private fun moveTrackedDownloads(target: File): List<File> {
        val tracker = DownloadTracker.getInstance()
        val moved = mutableListOf<File>()
        val finished = tracker.finishedTasks
        // Walks the list by index from the end and replaces entries in place. getOrNull skips an
        // index that no longer exists if the list shrinks meanwhile.
        for (index in finished.indices.reversed()) {
            val entry: DownloadProgress = finished.getOrNull(index) ?: continue
            // Only completed downloads with a recorded path move. Pending, failed and cancelled
            // entries stay where they are.
            if (entry.status != DownloadStatus.COMPLETED || entry.filePath.isEmpty()) continue
            val file = File(entry.filePath)
            if (!file.isFile || isInside(file, target)) continue
            val destination = moveFile(file, target) ?: continue
            // The entry keeps its other fields. Only the name and path change to match the file's
            // new location.
            finished[index] = entry.copy(fileName = destination.name, filePath = destination.absolutePath)
            moved.add(destination)
        }
        if (moved.isNotEmpty()) {
            // postValue because this runs on the worker thread. Observers receive a copy, not the
            // live list.
            tracker.resultLiveData.postValue(finished.toList())
        }
        return moved
    }

    /**
     * Only the direct parent counts. A file in a subfolder of target is treated as outside and is
     * moved up into it.
     */
    private fun isInside(file: File, directory: File): Boolean =
        file.absoluteFile.parentFile?.absolutePath == directory.absolutePath

    /**
     * Moves [file] into [directory] without overwriting: a taken name gets "(n)" with the smallest
     * free n, as new downloads do. Returns the new file, or null when the move failed.
     */
    private fun moveFile(file: File, directory: File): File? {
        var destination = File(directory, file.name)
        if (destination.exists()) {
            // Example: with "clip.mp4" and "clip(1).mp4" taken, the file becomes "clip(2).mp4". A
            // name without a dot uses the whole name as base and gets no extension.
            val base = file.name.substringBeforeLast(".")
            val extension = file.name.substringAfterLast(".", "")
            var counter = 1
            do {
                val name = if (extension.isEmpty()) "$base($counter)" else "$base($counter).$extension"
                destination = File(directory, name)
                counter++
            } while (destination.exists())
        }
        return try {
            // renameTo fails across storage volumes; the file is then copied and the original removed.
            if (file.renameTo(destination)) {
                destination
            } else {
                // copyTo does not overwrite. If the name is taken between the check and the copy,
                // it throws, and the catch below handles it.
                file.copyTo(destination)
                // A failed delete leaves a duplicate at the old path, but the move still counts as
                // done.
                if (!file.delete()) AppLog.warn("Could not delete the moved file: ", file.absolutePath, TAG, null)
                destination
            }
        } catch (e: Exception) {
            AppLog.warn("Could not move download: ", file.absolutePath, TAG, e)
            // A partial copy is removed while the original is still in place.
            if (file.exists()) destination.delete()
            null
        }
    }
}
