/*
 * Keeps a process-wide registry of downloads and sends each state change out three ways: LiveData
 * for observers, a notification through the notifier, and a local broadcast carrying the file code
 * and a cached thumbnail URL. Entries sit in tasks, keyed by id, while enqueued or downloading.
 * complete, fail and cancel each copy the entry with a final status, append it to finishedTasks
 * and drop it from tasks. init or attach must run first, because broadcasts, notifications and
 * thumbnail lookups are skipped while context and notifier are null. updateProgress, complete,
 * fail and cancel return silently for an id that is not in tasks, so calls for an already finished
 * id are dropped.
 */
package download

import androidx.core.content.ContextCompat

import notification.DownloadNotifier

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.drararen.model.DownloadProgress
import model.DownloadStatus

import java.util.concurrent.ConcurrentHashMap

class DownloadTracker {
    companion object {
        @Volatile private var current: DownloadTracker? = null
        /**
         * Double-checked locking: the volatile read skips the lock once the tracker exists, and
         * the second check inside synchronized stops two threads that both saw null from creating
         * two trackers.
         */
        fun getInstance(): DownloadTracker =
            current ?: synchronized(this) { current ?: DownloadTracker().also { current = it } }
        // The same holder as getInstance(), for callers that read it as a property.
        @get:JvmName("instanceProperty")
        val instance: DownloadTracker get() = getInstance()
    }

    var context: Context? = null
    var notifier: DownloadNotifier? = null

    fun init(context: Context) {
        // Only the application context is kept, so the singleton holds no Activity; the notifier
        // is built from the context as passed in.
        this.context = context.applicationContext
        this.notifier = DownloadNotifier(context)
    }
    fun sendBroadcast(intent: Intent) {
        // Broadcasts stay inside this process, and nothing is sent until init has set context.
        context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
    }

    /**
     * Active downloads by id; a concurrent map, so reads and writes from different threads need no
     * extra locking.
     */
    val tasks       = ConcurrentHashMap<String, DownloadProgress>()
    /**
     * Terminal entries in the order they finished; nothing shown here ever trims it, and a fresh
     * copy is posted to resultLiveData after each append.
     */
    val finishedTasks    = mutableListOf<DownloadProgress>()

    /**
     * Gets a snapshot of tasks on each publishTasks; postValue delivers on the main thread, and
     * rapid posts may collapse into the last one.
     */
    val progressLiveData  = MutableLiveData<List<DownloadProgress>>()
    val resultLiveData   = MutableLiveData<List<DownloadProgress>>()

    fun enqueue(progress: DownloadProgress) {
        // A duplicate id replaces the earlier entry instead of adding a second one.
        tasks[progress.id] = progress
        publishTasks()
        notifier?.updateNotification(progress)

        // The file code is the id up to the first underscore, e.g. "abc123_2" gives "abc123"; an
        // id without an underscore is used whole. It keys both the thumbnail lookup and the
        // broadcast.
        val fileCode = progress.id.substringBefore("_")
        val thumbnailUrl = context?.getSharedPreferences("drararen_prefs", Context.MODE_PRIVATE)
            ?.getString("thumbnail_$fileCode", null)

        // The first broadcast reports zero progress, speed and bytes but the entry's total, so
        // receivers can show the size before any data arrives.
        val intent = Intent("com.quamero.app.DOWNLOAD_PROGRESS").apply {
            putExtra("file_code", fileCode)
            putExtra("progress", 0)
            putExtra("speed", 0L)
            putExtra("downloaded_bytes", 0L)
            putExtra("total_bytes", progress.totalBytes)
            putExtra("thumbnail_url", thumbnailUrl)
        }
        sendBroadcast(intent)
    }

    fun updateProgress(id: String, downloaded: Long, total: Long, speed: Long) {
        val existing = tasks[id] ?: return
        // Integer percent done, e.g. 250 of 1000 bytes gives 25; a non-positive total gives 0
        // instead of dividing by zero.
        val pct   = if (total > 0) ((downloaded * 100) / total).toInt() else 0
        // Remaining bytes times 1000 over speed: 750 bytes left at 500 per second gives 1500. Zero
        // when speed is not positive or nothing remains.
        val etaMs = if (speed > 0 && downloaded < total) ((total - downloaded) * 1000) / speed else 0L
        // Each progress call forces status to DOWNLOADING, whatever status the entry had before.
        val updated = existing.copy(
            downloadedBytes = downloaded, totalBytes = total, speed = speed,
            progress = pct, estimatedTimeRemaining = etaMs, status = DownloadStatus.DOWNLOADING
        )
        tasks[id] = updated
        publishTasks()
        notifier?.updateNotification(updated)

        val fileCode = id.substringBefore("_")
        val thumbnailUrl = context?.getSharedPreferences("drararen_prefs", Context.MODE_PRIVATE)
            ?.getString("thumbnail_$fileCode", null)

        val intent = Intent("com.quamero.app.DOWNLOAD_PROGRESS").apply {
            putExtra("file_code", fileCode)
            putExtra("progress", pct)
            putExtra("speed", speed)
            putExtra("downloaded_bytes", downloaded)
            putExtra("total_bytes", total)
            putExtra("thumbnail_url", thumbnailUrl)
        }
        sendBroadcast(intent)
    }

    fun complete(id: String, filePath: String?) {
        val existing = tasks[id] ?: return
        // A null filePath keeps the path the entry already had.
        val completed = existing.copy(
            status = DownloadStatus.COMPLETED, progress = 100,
            filePath = filePath ?: existing.filePath
        )
        notifier?.updateNotification(completed)
        // Removing before publishTasks makes the progress list leave out the finished entry, and
        // toList hands observers a copy of finishedTasks, not the live list.
        finishedTasks.add(completed); tasks.remove(id)
        publishTasks(); resultLiveData.postValue(finishedTasks.toList())

        val fileCode = id.substringBefore("_")
        val thumbnailUrl = context?.getSharedPreferences("drararen_prefs", Context.MODE_PRIVATE)
            ?.getString("thumbnail_$fileCode", null)

        val intent = Intent("com.quamero.app.DOWNLOAD_COMPLETE").apply {
            putExtra("file_code", fileCode)
            putExtra("total_bytes", existing.totalBytes)
            putExtra("thumbnail_url", thumbnailUrl)
        }
        sendBroadcast(intent)
    }

    fun fail(id: String, error: String?) {
        val existing = tasks[id] ?: return
        val failed = existing.copy(status = DownloadStatus.FAILED)
        notifier?.updateNotification(failed)
        finishedTasks.add(failed); tasks.remove(id)
        publishTasks(); resultLiveData.postValue(finishedTasks.toList())

        val fileCode = id.substringBefore("_")
        val thumbnailUrl = context?.getSharedPreferences("drararen_prefs", Context.MODE_PRIVATE)
            ?.getString("thumbnail_$fileCode", null)

        val intent = Intent("com.quamero.app.DOWNLOAD_FAILED").apply {
            putExtra("file_code", fileCode)
            // Receivers always get a message string; a null error becomes a fixed fallback text.
            putExtra("error_message", error ?: "Unknown error")
            putExtra("thumbnail_url", thumbnailUrl)
        }
        sendBroadcast(intent)
    }

    fun cancel(id: String) {
        val existing = tasks[id] ?: return
        val cancelled = existing.copy(status = DownloadStatus.CANCELLED)
        notifier?.updateNotification(cancelled)
        
        // Cancel the download's notification
        val currentNotifier = notifier
        if (currentNotifier != null) {
            try {
                // Removes the notification whose id is id.hashCode() + 1000. This is tried only
                // below Android 13 or when POST_NOTIFICATIONS is granted, and a SecurityException
                // is swallowed so the cancel still completes.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU || 
                    ContextCompat.checkSelfPermission(currentNotifier.context, android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    val notificationId = id.hashCode() + 1000
                    currentNotifier.notificationManager.cancel(notificationId)
                }
            } catch (e: SecurityException) {
                // Ignored
            }
        }

        finishedTasks.add(cancelled); tasks.remove(id)
        publishTasks(); resultLiveData.postValue(finishedTasks.toList())

        val fileCode = id.substringBefore("_")
        val thumbnailUrl = context?.getSharedPreferences("drararen_prefs", Context.MODE_PRIVATE)
            ?.getString("thumbnail_$fileCode", null)

        val intent = Intent("com.quamero.app.DOWNLOAD_CANCELLED").apply {
            putExtra("file_code", fileCode)
            putExtra("thumbnail_url", thumbnailUrl)
        }
        sendBroadcast(intent)
    }

    // The names below are the ones DownloadService and DownloadTask use for the same operations.
    val downloads: ConcurrentHashMap<String, DownloadProgress> get() = tasks
    fun attach(context: Context) = init(context)
    fun add(progress: DownloadProgress) = enqueue(progress)
    /**
     * remove is not a plain delete: it runs cancel, so the entry is marked CANCELLED, kept in
     * finishedTasks and announced by a cancel broadcast.
     */
    fun remove(id: String) = cancel(id)
    fun markFailed(id: String, error: String?) = fail(id, error)
    fun markCompleted(id: String, filePath: String?) = complete(id, filePath)

    /**
     * Publishes an entry rewritten in place through downloads, so observers see the new name and
     * path.
     */
    fun save() {
        publishTasks()
    }

    fun publishTasks() {
        // toList snapshots the values, so observers never hold the concurrent map's live view.
        progressLiveData.postValue(tasks.values.toList())
    }
}
