package app.ui

import com.quamero.app.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchSettingsCoroutine(activity: SettingsActivity, login: String, key: String) {
   try {
      // The network call runs on the IO dispatcher; the result and any error are sent back through
      // runOnUiThread.
      val response = withContext(Dispatchers.IO) { resolveUrlCoroutine(login, key) }
      activity.runOnUiThread(SettingsTaskRunnable(activity, response, login, key, 0))
   } catch (error: Exception) {
      // Mode 1 hands the exception itself to the runnable, so the UI can report it with the same
      // login and key.
      activity.runOnUiThread(SettingsTaskRunnable(activity, error, login, key, 1))
   }
}
