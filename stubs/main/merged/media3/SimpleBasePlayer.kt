// Stands in for media3 internal SimpleBasePlayer callbacks; only the members app code calls.
package merged.media3

import androidx.media3.common.FlagSet
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.Tracks

abstract class SimpleBasePlayer {
    /**
     * These methods only throw here, while the media3 callbacks they stand for pass the tracks,
     * metadata or flags to the listener.
     */
    companion object {
        @JvmStatic
        fun d(tracks: Tracks, listener: Player.Listener): Unit = throw RuntimeException("Stub!")

        @JvmStatic
        fun G(metadata: MediaMetadata, listener: Player.Listener): Unit = throw RuntimeException("Stub!")

        @JvmStatic
        fun t(player: SimpleBasePlayer, listener: Player.Listener, flags: FlagSet): Unit = throw RuntimeException("Stub!")

        @JvmStatic
        fun p(player: SimpleBasePlayer, future: I2.y_2): Unit = throw RuntimeException("Stub!")
    }
}
