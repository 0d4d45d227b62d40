package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * The notification channel download notifications are posted on (API 26 and newer).
 */
object NotificationChannels {
    const val DOWNLOAD_CHANNEL_ID = "download_channel_temp"

    @Volatile private var prepared: NotificationChannel? = null

    /** The registered download channel, or null when it has not been created yet. */
    fun find(manager: NotificationManager): NotificationChannel? =
        manager.getNotificationChannel(DOWNLOAD_CHANNEL_ID)

    /**
     * Builds the download channel's settings: low importance so progress updates make no sound,
     * and no badge.
     */
    fun prepare(): NotificationChannel {
        val channel = NotificationChannel(DOWNLOAD_CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW).apply {
            description = "Progress of video downloads"
            setShowBadge(false)
            setSound(null, null)
        }
        prepared = channel
        return channel
    }

    /** The channel to register: the one prepare() built, or a fresh one when none was. */
    fun create(): NotificationChannel = prepared ?: prepare()

    /** Registers the channel once; repeated calls leave an existing channel as the user set it. */
    fun ensure(context: Context) {
        // Notification channels exist only from API 26 (O). Below that there is nothing to
        // register.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose ID already exists would not reset the importance the user
        // chose, and skipping the call here leaves that channel as it is.
        if (find(manager) == null) {
            // prepare() runs first, so create() hands over the channel just built rather than an
            // earlier cached one.
            prepare()
            manager.createNotificationChannel(create())
        }
    }
}
