/*
 * Runs work posted to a thread, choosing by kind code. Kinds 0 and 1 finish an API key check on
 * the settings screen. On success the key and account fields are saved to preferences and the
 * status is updated, while a failed result or an exception shows a toast and marks the key
 * invalid. Kind 2 completes a work run and notifies listeners, kind 9 delegates to a helper, and
 * every other code starts a font loader on a supplied executor.
 */
package app.ui

import android.content.Context
import android.widget.Toast

import androidx.media3.common.util.Util

import app.bravero.AccountInfo
import app.api.ApiResult
import com.quamero.app.R
import com.quamero.app.SettingsActivity
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.common.Utils

import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runs one of several deferred actions; [kind] selects the action and fixes the
 * types of [owner], [payload] and [extra].
 */
class DispatchRunnable(
    val owner: Any?,
    val payload: Any?,
    val extra: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // ValidateApiKeyCoroutine builds this kind with an ApiResult and the key. The button
            // is re-enabled first, so it is restored whether or not validation succeeds.
            0 -> {
                val activity = owner as SettingsActivity
                activity.binding.checkStatusButton.isEnabled = true
                activity.binding.checkStatusButton.text = activity.getString(R.string.checkStatus)
                val editor = activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                val result = payload as ApiResult
                val apiKey = extra as String
                val account = result.data
                // Only a successful result that carries data counts as valid. A success with null
                // data falls through to the error branch and reports result.error.
                if (result.success && account != null) {
                    account as AccountInfo
                    editor.putString("bravero_api_key", apiKey).putBoolean("bravero_api_validated", true)
                        .putString("bravero_account_email", account.email).putString("bravero_account_balance", account.balance)
                        .putString("bravero_account_storage_used", account.storageUsed).putString("bravero_account_storage_left", account.storageLeft)
                        .putString("bravero_account_premium_expire", account.premiumExpire).apply()
                    Toast.makeText(activity, activity.getString(R.string.validAPIKey), Toast.LENGTH_SHORT).show()
                    activity.updateBraveroStatus(apiKey, true, account)
                } else {
                    Toast.makeText(activity, activity.getString(R.string.foundError, result.error), Toast.LENGTH_LONG).show()
                    activity.updateBraveroStatus(apiKey, false, null)
                }
            }
            // Kind 1 receives the exception thrown while fetching, and a null message is replaced
            // by the generic unknown-error text.
            1 -> {
                val activity = owner as SettingsActivity
                val error = payload as Exception
                val apiKey = extra as String
                activity.binding.checkStatusButton.isEnabled = true
                activity.binding.checkStatusButton.text = activity.getString(R.string.checkStatus)
                Toast.makeText(activity, activity.getString(R.string.autoCopyError, error.message ?: activity.getString(R.string.unknownError)), Toast.LENGTH_LONG).show()
                activity.updateBraveroStatus(apiKey, false, null)
            }
            2 -> runWorkAndReschedule()
            9 -> Utils.e(
                owner as java.util.concurrent.Callable<*>,
                payload as Executor,
                extra as TaskCompletionSource<*>,
            )
            else -> {
                // Every kind other than 0, 1, 2 and 9 lands here. The executor is stored under the
                // loader's lock before the load starts. If any step throws, including the
                // missing-provider case, the failure goes to result and the executor is shut down.
                val initializer = owner as P1.k_2
                val result = payload as com.bumptech.glide.d_2
                val executor = extra as ThreadPoolExecutor
                try {
                    val preCompat = com.bumptech.glide.c_2.h(initializer.e)
                    if (preCompat == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    // Hand the executor to the font loader before starting the load.
                    val loader = preCompat.b as e0.m_2
                    synchronized(loader.g) {
                        loader.i = executor
                    }
                    (preCompat.b as e0.g_2).a(e0.j(result, executor))
                } catch (exception: Throwable) {
                    result.w(exception)
                    executor.shutdown()
                }
            }
        }
    }

    private fun runWorkAndReschedule() {
        val factory = owner as O0.f_2
        val result = payload as Y0.j<Boolean>
        val workGenerationId = extra as O0.r
        // An interrupted or failed wait on the result is reported as reschedule = true.
        val needsReschedule: Boolean = try {
            result.get()
        } catch (exception: InterruptedException) {
            true
        } catch (exception: ExecutionException) {
            true
        }
        synchronized(factory.k) {
            val generationId = a.a_2.o(workGenerationId.f)
            val currentGenerationId = generationId.a
            // This identity check removes the entry only while it is still this same object, so an
            // entry registered later under the same id is kept.
            if (factory.d(currentGenerationId) === workGenerationId) {
                factory.b(currentGenerationId)
            }
            N0.s_2.d().a(O0.f_2.l, O0.f_2::class.java.simpleName + " " + currentGenerationId + " executed; reschedule = " + needsReschedule)
            // Listeners are called while the factory's lock is still held.
            for (listener in factory.j) {
                listener.c(generationId, needsReschedule)
            }
        }
    }
}
