/*
 * Starts or cancels video downloads from intents and hands the transfer itself to WorkManager. A
 * start intent adds a PENDING DownloadProgress to the shared DownloadTracker, stores any thumbnail
 * URL in preferences, and enqueues a DownloadWorker as unique work named by the new download ID;
 * the worker runs DownloadTask, which updates that same tracker entry. A cancel intent removes the
 * tracker entry and cancels the unique work with the same name, so one ID serves as both tracker
 * key and work name. Each onStartCommand ends by stopping the service.
 */
package com.quamero.app.service

import download.DownloadTracker
import app.drararen.model.DownloadProgress
import model.DownloadStatus
import notification.NotificationChannels
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.quamero.app.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Foreground service that starts and cancels downloads through WorkManager.
 */
class DownloadService : Service() {
    
    /**
     * Returning null offers no binder, so the service is driven only through the intents handled
     * in onStartCommand.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Attaching here gives the tracker a context before any intent is handled.
        DownloadTracker.instance.attach(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Missing extras fall back: the file code defaults to "video" and the title to the file
        // code.
        val videoUrl = intent?.getStringExtra("video_url")
        val fileCode = intent?.getStringExtra("file_code") ?: "video"
        val thumbnailUrl = intent?.getStringExtra("thumbnail_url")
        val title = intent?.getStringExtra("title") ?: fileCode
        
        // On API 26 and above the notification channel is created if it is not found, and a
        // placeholder notification with ID 1001 is posted as the foreground notification before
        // any work is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Ensure notification channel exists and start foreground immediately
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (NotificationChannels.find(nm) == null) {
                NotificationChannels.prepare()
                nm.createNotificationChannel(NotificationChannels.create())
            }
            val placeholder = NotificationCompat.Builder(this, "download_channel_temp")
                .setContentTitle("Preparing download...")
                .setSmallIcon(R.drawable.ic_download_notification)
            startForeground(1001, placeholder.build())
        }

        val dm = DownloadTracker.instance
        when {
            // The cancel action is tested first, so a cancel intent that also carries video_url is
            // never treated as a new download.
            intent?.action == "com.quamero.app.CANCEL_DOWNLOAD" -> {
                // Handle cancellation
                val downloadId = intent.getStringExtra("file_code")
                if (downloadId != null) {
                    // Find the download whose ID starts with this file code
                    val allDownloads = dm.downloads.values.toList()
                    // Download IDs are built as fileCode_millis_nanos, so the part before the
                    // first underscore is the file code; for example "abc_1000_5000" matches a
                    // cancel for "abc".
                    val matchingDownload = allDownloads.find { 
                        it.id.substringBefore("_") == downloadId 
                    }
                    
                    // With no match, the file code itself is used as the tracker key and work
                    // name.
                    val targetDownloadId = matchingDownload?.id ?: downloadId
                    
                    try {
                        // Remove from DownloadTracker
                        dm.remove(targetDownloadId)
                        
                        // Cancel the WorkManager job by its unique work name
                        val workManager = WorkManager.getInstance(this)
                        // Works because the start branch enqueues each download as unique work
                        // whose name is its download ID.
                        workManager.cancelUniqueWork(targetDownloadId)
                        
                    } catch (e: Exception) {
                        Log.e("DownloadService", "Error cancelling download ${targetDownloadId}: ${e.message}")
                    }
                }
            }
            videoUrl != null -> {
                // Determine referer based on URL domain
                val referer = when {
                    // Any URL containing "dood" gets that referer; every other host gets the
                    // drararen referer.
                    videoUrl.contains("dood") -> "https://bravero.com"
                    else -> "https://drararen.com" // Default for Drararen and others
                }
                
                // Start new download using WorkManager
                try {
                    // Check if download already exists to prevent duplicates
                    val existingDownload = dm.downloads.values.toList().find { it.url == videoUrl }
                    // Entries are matched by URL across every tracked download whatever its
                    // status, so a repeat request for a known URL enqueues nothing. A new ID joins
                    // the file code with the current milliseconds and nanoseconds.
                    if (existingDownload == null) {
                        // Generate unique download ID
                        val downloadId = "${fileCode}_${System.currentTimeMillis()}_${System.nanoTime()}"
                        
                        // Create sanitized filename
                        val sanitizedTitle = FileNameUtils.sanitize("$title.mp4")
                        // This path is provisional: if the file already exists when the worker
                        // runs, DownloadTask picks a numbered name and rewrites the entry's file
                        // name and path.
                        val directory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "QuameRo")
                        val outputFile = File(directory, sanitizedTitle)
                        
                        val filePath = outputFile.absolutePath
                    
                        // Create download info
                        val downloadInfo = DownloadProgress(
                            id = downloadId,
                            fileName = sanitizedTitle,
                            url = videoUrl,
                            filePath = filePath,
                            downloadedBytes = 0L,
                            totalBytes = 0L,
                            status = DownloadStatus.PENDING,
                            progress = 0,
                            speed = 0L
                        )
                        
                        // Attach and save thumbnail before adding download
                        dm.attach(this)
                        
                        // Save thumbnail if provided
                        if (!thumbnailUrl.isNullOrEmpty()) {
                            val prefs = getSharedPreferences("drararen_prefs", Context.MODE_PRIVATE)
                            if (thumbnailUrl.isNotEmpty()) {
                                // The key is per file code, for example "thumbnail_abc", so a
                                // later download with the same code overwrites the earlier URL.
                                prefs.edit().putString("thumbnail_$fileCode", thumbnailUrl).apply()
                            }
                        }
                        
                        // The entry is added before the work is enqueued, so the worker's updates
                        // by download ID find it. The request waits for a connected network, and
                        // REPLACE would swap out any job already queued under the same name.
                        dm.add(downloadInfo)
                        
                        // Create work request with WorkManager using OneTimeWorkRequestBuilder
                        val workRequest = OneTimeWorkRequestBuilder<DownloadWorker>()
                            .setInputData(workDataOf(
                                "url" to videoUrl,
                                "title" to title,
                                "fileCode" to fileCode,
                                "downloadId" to downloadId,
                                "referer" to referer
                            ))
                            .setConstraints(
                                Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED)
                                    .build()
                            )
                            .build()
                        
                        // Enqueue the work request as unique work named by the download ID
                        WorkManager.getInstance(this)
                            .beginUniqueWork(downloadId, ExistingWorkPolicy.REPLACE, workRequest)
                            .enqueue()
                    }
                    
                } catch (e: Exception) {
                    // Errors are logged only; execution falls through to stopping the service as
                    // in the other branches.
                    Log.e("DownloadService", "Error starting download: ${e.message}")
                }
            }
        }
        // Removes the placeholder notification and ends the service at once, since the enqueued
        // worker carries on without it; START_NOT_STICKY keeps the system from recreating the
        // service after it is killed.
        stopForeground(true)
        stopSelf()
        return START_NOT_STICKY
    }
    
    /**
     * WorkManager worker that runs a download on the IO dispatcher.
     */
    class DownloadWorker(
        context: Context,
        params: WorkerParameters
    ) : CoroutineWorker(context, params) {

        /**
         * Blocking network and file I/O in DownloadTask runs on the IO dispatcher, and its Result
         * becomes the outcome of the work.
         */
        override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
            DownloadTask(this@DownloadWorker).execute()
        }
    }
}
