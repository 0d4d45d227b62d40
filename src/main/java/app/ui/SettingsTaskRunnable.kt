/*
 * Holds four untyped values and runs the job chosen by kind, casting each value to the type that
 * job expects, so a value of the wrong type throws ClassCastException. Kinds 0 and 1 finish a
 * Drararen check started by SettingsActionListener, kind 2 cancels and re-schedules one work item,
 * and kind 3 runs a name lookup that reports its outcome to a callback. Any other kind does
 * nothing.
 */
package app.ui

import android.content.Context
import android.widget.Toast
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId
import app.bravero.DrararenAccountInfo
import app.bravero.DrararenCallResult
import com.quamero.app.R
import com.quamero.app.SettingsActivity

/** Runnable whose work is selected by [kind]. */
class SettingsTaskRunnable(
    val target: Any?,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            // Here target is the activity, first is the call result, and second and third are the
            // login and key that were checked.
            0 -> {
                val a = target as SettingsActivity

                a.binding.btnValidateDrararen.isEnabled = true
                a.binding.btnValidateDrararen.text = a.getString(R.string.validate_api)

                val editor = a.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                val result = first as DrararenCallResult
                val login = second as String
                val key = third as String

                // Only success with non-null data counts. For example, success true with null data
                // falls through to the failure path, which shows result.message or the generic
                // failure text.
                if (result.success) {
                    val data = result.data
                    if (data != null) {
                        val account = data as DrararenAccountInfo
                        // These are the same app_settings keys that the Drararen branch of
                        // CredentialsClearListener removes.
                        editor.putString("drararen_api_login", login)
                            .putString("drararen_api_key", key)
                            .putBoolean("drararen_api_validated", true)
                            .putString("drararen_account_email", account.email)
                            .putString("drararen_account_signup_at", account.signupAt)
                            .apply()

                        Toast.makeText(a, a.getString(R.string.api_validation_success), Toast.LENGTH_SHORT).show()
                        a.updateDrararenStatus(login, key, true, account)
                        return
                    }
                }
                val errorMsg = result.message ?: a.getString(R.string.api_validation_failed)

                Toast.makeText(a, a.getString(R.string.api_validation_error, errorMsg), Toast.LENGTH_LONG).show()
                a.updateDrararenStatus(login, key, false, null)
            }
            // This kind is reached when validateApi threw: first is that exception, and a null
            // message falls back to the generic failure text.
            1 -> {
                val a = target as SettingsActivity

                a.binding.btnValidateDrararen.isEnabled = true
                a.binding.btnValidateDrararen.text = a.getString(R.string.validate_api)

                val errorMsg = (first as Exception).message ?: a.getString(R.string.api_validation_failed)

                Toast.makeText(a, a.getString(R.string.error_validating_api, errorMsg), Toast.LENGTH_LONG).show()
                a.updateDrararenStatus(second as String, third as String, false, null)
            }
            // Every scheduler in target cancels the id's workSpecId before the same list is passed
            // to Schedulers.schedule, together with the configuration and database from second and
            // third.
            2 -> {
                val schedulers = target as List<Scheduler>
                for (scheduler in schedulers) {
                    scheduler.cancel((first as WorkGenerationalId).workSpecId)
                }
                Schedulers.schedule(second as Configuration, third as WorkDatabase, schedulers)
            }
            3 -> {
                val transportContext = first as P1.j
                val backendName = transportContext.a
                val callback = second as M1.g_2
                val event = third as P1.i_2
                val scheduler = target as U1.b_2
                val logger = U1.b_2.f
                try {
                    // The lookup uses first's a as the name. A null result logs a warning and
                    // hands the callback an IllegalArgumentException instead of throwing.
                    val backend = scheduler.c.a(backendName)

                    if (backend == null) {
                        val errMsg = "Transport backend '$backendName' is not registered"
                        logger.warning(errMsg)
                        callback.a(IllegalArgumentException(errMsg))
                    } else {
                        // Otherwise the found object's a is applied to third, and the result is
                        // wrapped with target and first in U1.a_2 and passed to N of target.e. The
                        // callback then gets null.
                        val decoratedEvent = (backend as N1.d_2).a(event)
                        val guard = scheduler.e
                        val criticalSection = U1.a_2(scheduler, transportContext, decoratedEvent, 0)
                        (guard as W1.h_2).N(criticalSection)
                        callback.a(null)
                    }
                } catch (e: Exception) {
                    // An exception from the lookup or from any later step is logged and passed to
                    // the callback, so it does not escape run.
                    logger.warning("Error scheduling event " + e.message)
                    callback.a(e)
                }
            }
        }
    }
}
