// Stands in for media3 internal RandomTrackSelection factory callback; only the members app code calls.
package merged.media3

import androidx.media3.exoplayer.trackselection.ExoTrackSelection

abstract class RandomTrackSelection {
    abstract class Factory {
        companion object {
            @JvmStatic
            fun a(factory: Factory, definition: ExoTrackSelection.Definition): ExoTrackSelection = throw RuntimeException("Stub!")
        }
    }
}
