// Stands in for media3 internal subtitle cues output; only the members app code calls.
package subtitle

import androidx.media3.extractor.text.CuesWithTiming

interface CuesOutput {
    fun onCues(cues: CuesWithTiming)
}
