// Stands in for media3 internal DefaultAudioSink listener callback; only the members app code calls.
package merged.media3

import androidx.media3.exoplayer.audio.AudioSink

object DefaultAudioSink {
    @JvmStatic
    fun b(listener: AudioSink.Listener, config: AudioSink.AudioTrackConfig): Unit = throw RuntimeException("Stub!")
}
