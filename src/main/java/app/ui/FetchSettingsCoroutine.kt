package app.ui

import com.quamero.app.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchSettingsCoroutine(activity: SettingsActivity, downloadUrl: String, filename: String) {
   try {
      // The network call runs on the IO dispatcher; the result and any error are sent back through
      // runOnUiThread.
      val response = withContext(Dispatchers.IO) { resolveUrlCoroutine(downloadUrl, filename) }
      activity.runOnUiThread(SettingsTaskRunnable(activity, response, downloadUrl, filename, 0))
   } catch (error: Exception) {
      // Mode 1 hands the exception itself to the runnable, so the UI can report it with the same
      // URL and filename.
      activity.runOnUiThread(SettingsTaskRunnable(activity, error, downloadUrl, filename, 1))
   }
}
