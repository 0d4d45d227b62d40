/*
 * Turns a DownloadProgress into a notification, posted under an id derived from the download id,
 * so repeated calls for one download replace a single notification instead of stacking. The status
 * picks the text, progress bar and actions. Pending and downloading are ongoing and carry a Cancel
 * action routed to DownloadService. Completed opens the downloads screen when tapped, and failed
 * or cancelled simply dismiss on tap. Nothing is posted while the notification permission is
 * missing.
 */
package notification

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.format.Formatter
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.drararen.model.DownloadProgress
import com.quamero.app.DownloadsActivity
import com.quamero.app.R
import com.quamero.app.service.DownloadService
import model.DownloadStatus

/**
 * Posts one notification per download and keeps it in step with the download's progress and
 * outcome.
 */
class DownloadNotifier(context: Context) {
    /**
     * The application context is kept, so the notifier does not hold on to the activity or service
     * that created it.
     */
    val context: Context = context.applicationContext
    val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(this.context)

    fun updateNotification(progress: DownloadProgress) {
        // From API 33 posting needs the runtime permission; without it nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Creates the channel on first use; on API 26 and newer a notification posted to an
        // unregistered channel is not shown.
        NotificationChannels.ensure(context)

        // DownloadTracker.cancel removes the notification by this same id.
        val notificationId = progress.id.hashCode() + 1000
        // Cancel requests carry the part of the id before the first "_": "abc_2" gives "abc", and
        // an id without "_" is sent whole.
        val fileCode = progress.id.substringBefore("_")
        // setOnlyAlertOnce keeps the frequent progress updates under one id from alerting again
        // after the first post.
        val builder = NotificationCompat.Builder(context, NotificationChannels.DOWNLOAD_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_download_notification)
            .setContentTitle(progress.fileName)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)

        when (progress.status) {
            DownloadStatus.PENDING -> builder
                .setContentText("Waiting to download...")
                .setProgress(0, 0, true)
                .setOngoing(true)
                .addAction(0, "Cancel", cancelIntent(fileCode, notificationId))
            DownloadStatus.DOWNLOADING -> {
                val downloaded = Formatter.formatShortFileSize(context, progress.downloadedBytes)
                val speed = Formatter.formatShortFileSize(context, progress.speed)
                // Without a known total the bar runs indeterminate and only the bytes so far show.
                val text = if (progress.totalBytes > 0) {
                    val total = Formatter.formatShortFileSize(context, progress.totalBytes)
                    "${progress.progress}% · $downloaded / $total · $speed/s"
                } else {
                    "$downloaded · $speed/s"
                }
                // The bar is out of 100 with progress as the percentage. For example, 42 fills 42
                // of 100 and the text reads "42% · downloaded / total · speed/s", with sizes
                // formatted for the device locale.
                builder.setContentText(text)
                    .setProgress(100, progress.progress, progress.totalBytes <= 0)
                    .setOngoing(true)
                    .addAction(0, "Cancel", cancelIntent(fileCode, notificationId))
            }
            DownloadStatus.COMPLETED -> builder
                .setContentText("Download complete")
                .setAutoCancel(true)
                .setContentIntent(openDownloadsIntent(notificationId))
            DownloadStatus.FAILED -> builder
                .setContentText("Download failed")
                .setAutoCancel(true)
            DownloadStatus.CANCELLED -> builder
                .setContentText("Download cancelled")
                .setAutoCancel(true)
        }

        try {
            notificationManager.notify(notificationId, builder.build())
        } catch (e: SecurityException) {
            // The permission was revoked between the check and the post.
        }
    }

    /** Sends the cancel request for this file code to DownloadService. */
    private fun cancelIntent(fileCode: String, requestCode: Int): PendingIntent {
        val intent = Intent(context, DownloadService::class.java).apply {
            action = "com.quamero.app.CANCEL_DOWNLOAD"
            putExtra("file_code", fileCode)
        }
        // The request code is the per-download notification id, so one download's Cancel does not
        // replace another's. FLAG_UPDATE_CURRENT refreshes the extras of an existing pending
        // intent with the same code, and FLAG_IMMUTABLE gives the explicit mutability newer
        // Android versions require.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the service is started as a foreground service, so the cancel request
            // can start it while the app is in the background. The service must then call
            // startForeground promptly.
            PendingIntent.getForegroundService(context, requestCode, intent, flags)
        } else {
            PendingIntent.getService(context, requestCode, intent, flags)
        }
    }

    /** Opens the downloads screen, where the finished file is listed. */
    private fun openDownloadsIntent(requestCode: Int): PendingIntent {
        val intent = Intent(context, DownloadsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
