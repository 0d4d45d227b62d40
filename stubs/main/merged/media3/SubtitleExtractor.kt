// Stands in for media3 internal SubtitleExtractor cue callback; only the members app code calls.
package merged.media3

import androidx.media3.extractor.text.CuesWithTiming

abstract class SubtitleExtractor {
    companion object {
        @JvmStatic
        fun a(extractor: SubtitleExtractor, cues: CuesWithTiming): Unit = throw RuntimeException("Stub!")
    }
}
