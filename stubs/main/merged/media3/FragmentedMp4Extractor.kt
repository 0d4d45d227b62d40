// Stands in for media3 internal FragmentedMp4Extractor track rewrite; only the members app code calls.
package merged.media3

import androidx.media3.extractor.mp4.Track

abstract class FragmentedMp4Extractor {
    abstract fun modifyTrack(track: Track?): Track?
}
