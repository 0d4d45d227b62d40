/*
 * Runs refreshLoop only while the fragment is STARTED; stopping cancels it, and each restart waits
 * a full interval again.
 */
package app.files

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun BraveroFilesFragment.startRefresh() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        refreshLoop()
    }
}
