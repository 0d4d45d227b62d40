/*
 * Performs one HTTP download for a DownloadWorker and reports into DownloadTracker under the
 * downloadId passed in the work input. It fetches the URL with OkHttp, picks a free file name in
 * the public Downloads/QuameRo folder, streams the body there while posting throttled progress,
 * and ends by marking the entry completed or failed. Cancellation is observed through
 * worker.isStopped, checked before the request and after each buffer read. Result.success is
 * returned only when a non-empty file was written.
 */
package com.quamero.app.service

import download.DownloadTracker
import android.os.Environment
import android.util.Log
import androidx.work.ListenableWorker.Result
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Runs the download described by a DownloadWorker's input data.
 */
class DownloadTask(private val worker: DownloadService.DownloadWorker) {
    suspend fun execute(): Result {
        // A missing URL fails the work at once without touching the tracker; the other inputs fall
        // back to defaults.
        val videoUrl = worker.inputData.getString("url") ?: return Result.failure()
        val title = worker.inputData.getString("title") ?: "Unknown Title"
        val fileCode = worker.inputData.getString("fileCode") ?: "unknown"
        val downloadId = worker.inputData.getString("downloadId") ?: "${fileCode}_${System.currentTimeMillis()}"
        val referer = worker.inputData.getString("referer") ?: "https://bravero.com"

        val dm = DownloadTracker.instance
        // Attaching before the isStopped check ensures every tracker call below has a context.
        dm.attach(worker.applicationContext)

        if (worker.isStopped) {
            Log.d("DownloadService", "Download cancelled before starting: $downloadId")
            return Result.failure()
        }

        var response: okhttp3.Response? = null
        var outputStream: FileOutputStream? = null
        var partFile: File? = null
        return try {
            // Status updates are wrapped individually so a tracker error is logged without
            // aborting the transfer.
            try { dm.updateProgress(downloadId, 0L, 0L, 0L) } catch (e: Exception) { Log.e("DownloadService", "Failed to update initial download status", e) }

            val request = Request.Builder()
                .url(videoUrl)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                .addHeader("Referer", referer)
                .build()

            // A new client is built per download, allowing 30 seconds to connect and 60 seconds
            // between reads.
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()

            response = client.newCall(request).execute()
            // A non-2xx status closes the response and records the code, for example "HTTP Error:
            // 404".
            if (!response.isSuccessful) {
                Log.e("DownloadService", "HTTP error for $downloadId: ${response.code} ${response.message}")
                response.close()
                dm.markFailed(downloadId, "HTTP Error: ${response.code}")
                return Result.failure()
            }

            val body = response.body ?: throw Exception("Response body is null")
            // OkHttp reports -1 when the length is unknown, and that value is passed on to the
            // tracker as the total.
            val totalBytes = body.contentLength()
            val inputStream = body.byteStream()
            try { dm.updateProgress(downloadId, 0L, totalBytes, 0L) } catch (e: Exception) { Log.e("DownloadService", "Failed to update total bytes", e) }

            val downloadDir = try {
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "QuameRo")
                // The folder is used if it exists or can be created; otherwise the download is
                // marked failed.
                if (dir.exists() || dir.mkdirs()) dir else null
            } catch (_: Exception) { null }
            if (downloadDir == null) {
                dm.markFailed(downloadId, "Failed to create download directory")
                return Result.failure()
            }

            val sanitizedTitle = FileNameUtils.sanitize("$title.mp4")
            var outputFile = File(downloadDir, sanitizedTitle)
            // On a clash a counter is appended before the extension: with "My_Video.mp4" and
            // "My_Video(1).mp4" both present, the loop settles on "My_Video(2).mp4".
            if (outputFile.exists()) {
                val nameWithoutExtension = sanitizedTitle.substringBeforeLast(".")
                val extension = sanitizedTitle.substringAfterLast(".", "")
                var counter = 1
                var newFileName = "${nameWithoutExtension}(${counter}).${extension}"
                outputFile = File(downloadDir, newFileName)
                while (outputFile.exists()) {
                    counter++
                    newFileName = "${nameWithoutExtension}(${counter}).${extension}"
                    outputFile = File(downloadDir, newFileName)
                }
                try {
                    // The tracker entry is rewritten and saved so its name and path match the
                    // renamed file rather than the path chosen when the download was queued.
                    dm.downloads[downloadId]?.let { oldDownload ->
                        val updatedDownload = oldDownload.copy(fileName = newFileName, filePath = outputFile.absolutePath)
                        dm.downloads[downloadId] = updatedDownload
                        dm.save()
                    }
                } catch (e: Exception) { Log.e("DownloadService", "Failed to update download info: ${e.message}") }
            }

            // From here on the catch block deletes this file if an exception is thrown.
            partFile = outputFile
            outputStream = FileOutputStream(outputFile)
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var bytesRead: Int
            var totalBytesRead = 0L
            val startTime = System.currentTimeMillis()
            val lastUpdateTime = AtomicLong(startTime)
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                // On stop the streams are closed, the partial file is deleted and failure is
                // returned without marking the tracker entry.
                if (worker.isStopped) {
                    outputStream.close(); inputStream.close()
                    if (outputFile.exists()) outputFile.delete()
                    return Result.failure()
                }
                outputStream.write(buffer, 0, bytesRead)
                totalBytesRead += bytesRead
                val currentTime = System.currentTimeMillis()
                // Progress is posted at most once every 500 ms.
                val shouldUpdate = currentTime - lastUpdateTime.get() >= 500L
                if (shouldUpdate) {
                    val elapsedTime = currentTime - startTime
                    // Speed is average bytes per second since the start: 2,000,000 bytes after
                    // 4,000 ms gives 500,000.
                    val speed = if (elapsedTime > 0) (totalBytesRead * 1000) / elapsedTime else 0L
                    try { dm.updateProgress(downloadId, totalBytesRead, totalBytes, speed) } catch (_: Exception) {}
                    lastUpdateTime.set(currentTime)
                }
            }
            outputStream.close(); inputStream.close()

            // A missing or zero-length file counts as a failure and is removed.
            if (outputFile.exists() && outputFile.length() > 0) {
                try { dm.markCompleted(downloadId, outputFile.absolutePath) } catch (e: Exception) { Log.e("DownloadService", "Failed to mark download completed", e) }
                Result.success()
            } else {
                if (outputFile.exists()) outputFile.delete()
                dm.markFailed(downloadId, "Downloaded file is empty")
                Result.failure()
            }
        } catch (e: Exception) {
            val error = e.message ?: "Unknown error occurred"
            Log.e("DownloadService", "Download failed: $error", e)
            // Any exception, including a null body, marks the entry failed. Streams opened before
            // the throw are closed, and a partly written file is removed.
            try { outputStream?.close(); response?.close() } catch (_: Exception) {}
            partFile?.delete()
            try { dm.markFailed(downloadId, error) } catch (_: Exception) {}
            Result.failure()
        }
    }
}
