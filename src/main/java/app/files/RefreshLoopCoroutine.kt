/*
 * Runs forever: it waits one autoRefreshIntervalMs first, then on each tick launches a merge in
 * the view lifecycle scope, but only if no fetch or upload is in progress and a non-empty API key
 * is saved.
 */
package app.files

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun BraveroFilesFragment.refreshLoop() {
    delay(autoRefreshIntervalMs)
    while (true) {
        if (!fetching && !uploading) {
            val apiKey = context?.getSharedPreferences(
                "app_settings",
                0
            )?.getString("bravero_api_key", "").orEmpty()
            if (apiKey.isNotEmpty()) {
                viewLifecycleOwner.lifecycleScope.launch { mergeItems(apiKey) }
            }
        }
        delay(autoRefreshIntervalMs)
    }
}
