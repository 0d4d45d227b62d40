/*
 * Runs one of many callbacks from a single Runnable: run switches on taskId, casts target and
 * argument to the types that branch expects, and does one piece of work. Branches 0 to 5 update
 * app screens: they start interstitial playback, play a stream, report remote-upload results with
 * analytics, and show analyzed video info or an error. Later branches forward to library helpers,
 * cancel or complete futures, notify listeners or finish a scheduled job. A taskId paired with the
 * wrong target or argument type throws ClassCastException at the first cast.
 */
package app.ui

import android.app.job.JobParameters
import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.media3.common.MediaItem
import merged.media3.SimpleBasePlayer
import merged.media3.NetworkTypeObserver
import merged.media3.Util
import merged.media3.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import merged.media3.DefaultAudioSink
import merged.media3.SphericalGLSurfaceView
import merged.work.ConstraintTrackingWorker

import analytics.Analytics
import app.bravero.ApiResponse
import app.bravero.DrararenCallResult
import app.bravero.RemoteUploadResponse

import com.quamero.app.CustomInterstitialActivity
import com.quamero.app.FullscreenVideoActivity
import com.quamero.app.MainActivity
import com.quamero.app.R
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.analytics.ktx.ParametersBuilder

import java.util.Random

/** Runs one of several callbacks, chosen by [taskId], on [target] with [argument]. */
class TaskRunnable(val taskId: Int, val target: Any?, val argument: Any?) : Runnable {

   /**
    * Used by branch 13. It checks j and calls either k.i or k.k with the inner future while
    * holding worker.i, so the check and the call happen as one step against any other code
    * synchronized on that object.
    */
   private fun completeConstraintTracking() {
      val worker = target as ConstraintTrackingWorker
      val innerFuture = argument as I2.y_2
      synchronized(worker.i) {
         if (worker.j) {
            worker.k.i(N0.o_2())
         } else {
            worker.k.k(innerFuture)
         }
      }
   }

   override fun run() {
      when (taskId) {
         0 -> {
            // Branch 0 hides the progress bar first; player may be null, in which case the safe
            // calls skip all three player steps.
            val activity = target as CustomInterstitialActivity
            activity.binding.progressBar.visibility = View.GONE
            val item = MediaItem.fromUri(argument as String)
            activity.player?.setMediaItem(item)
            activity.player?.prepare()
            activity.player?.playWhenReady = true
            return
         }
         1 -> {
            (target as FullscreenVideoActivity).playStream(argument as String)
            return
         }
         2 -> {
            val activity = target as MainActivity
            activity.binding.addToMyFilesButton.isEnabled = true
            activity.binding.addToMyFilesButton.text = activity.getString(R.string.add_to_my_files)
            val response = argument as ApiResponse
            // Success needs both the success flag and non-null data; a success with null data
            // falls through to the failure toast and the error log below.
            if (response.success) {
               val data = response.data
               if (data != null) {
                  Toast.makeText(activity, activity.getString(R.string.remote_upload_success), Toast.LENGTH_LONG).show()
                  // The event is logged only when Analytics.firebaseAnalytics is set, with each
                  // map value turned into a string parameter; the success toast is shown either
                  // way.
                  val params = mapOf("upload_id" to data)
                  val analytics = Analytics.firebaseAnalytics
                  if (analytics != null) {
                     val builder = ParametersBuilder()
                     for ((key, value) in params) {
                        builder.param(key, value.toString())
                     }
                     analytics.logEvent("remote_upload_success_bravero", builder.bundle)
                  }
                  return
               }
            }
            // The same message goes into the toast text and the error log, so both report the same
            // failure.
            val message = response.message
            Toast.makeText(activity, activity.getString(R.string.remote_upload_failed, message), Toast.LENGTH_LONG).show()
            Analytics.logError("remote_upload_failed_bravero", message)
            return
         }
         3 -> {
            val activity = target as MainActivity
            activity.binding.addToMyFilesButton.isEnabled = true
            activity.binding.addToMyFilesButton.text = activity.getString(R.string.add_to_my_files)
            // Same flow as branch 2 but for a DrararenCallResult: data must be a
            // RemoteUploadResponse, and the event carries upload_id and folder_id under names
            // without the _bravero suffix.
            val response = argument as DrararenCallResult
            if (response.success) {
               val data = response.data
               if (data != null) {
                  Toast.makeText(activity, activity.getString(R.string.remote_upload_success), Toast.LENGTH_LONG).show()
                  val upload = data as RemoteUploadResponse
                  val params = mapOf("upload_id" to upload.id, "folder_id" to upload.folderId)
                  val analytics = Analytics.firebaseAnalytics
                  if (analytics != null) {
                     val builder = ParametersBuilder()
                     for ((key, value) in params) {
                        builder.param(key, value.toString())
                     }
                     analytics.logEvent("remote_upload_success", builder.bundle)
                  }
                  return
               }
            }
            val message = response.message
            Toast.makeText(activity, activity.getString(R.string.remote_upload_failed, message), Toast.LENGTH_LONG).show()
            Analytics.logError("remote_upload_failed", message)
            return
         }
         4 -> {
            val activity = target as MainActivity
            activity.binding.progressBar.visibility = View.GONE
            // Branch 4 takes a DownloadLink; like branch 5, it re-enables the analyze button and
            // resets its label after hiding the progress bar.
            activity.bindVideoInfo(argument as DownloadLink)
            activity.binding.analyzeButton.text = activity.getString(R.string.analyze)
            activity.binding.analyzeButton.isEnabled = true
            return
         }
         5 -> {
            val activity = target as MainActivity
            activity.binding.progressBar.visibility = View.GONE
            activity.binding.analyzeButton.text = activity.getString(R.string.analyze)
            activity.binding.analyzeButton.isEnabled = true
            // A null Throwable is accepted: the toast then shows Unknown error and Log.e receives
            // a null throwable.
            val error = argument as Throwable?
            val message = error?.message ?: "Unknown error"
            Toast.makeText(activity, activity.getString(R.string.error_extracting_metadata, message), Toast.LENGTH_SHORT).show()
            Log.e("MainActivity", "Error extracting metadata", error)
            return
         }
         6 -> {
            (target as H.b_2).i(argument as Typeface)
            return
         }
         7 -> {
            val processor = target as O0.f_2
            val id = argument as W0.j
            // Items of j are called through c with the id and false while k is held; j is cast to
            // ArrayList, so any other list type fails here.
            synchronized(processor.k) {
               for (listener in processor.j as ArrayList<O0.c_2>) {
                  listener.c(id, false)
               }
            }
            return
         }
         8 -> {
            val wrapper = target as O0.r
            val future = argument as Y0.j<Any?>
            // A match against Y0.a_2 calls cancel(true) on the future; otherwise branch 8 does
            // nothing.
            if (wrapper.s.d is Y0.a_2) {
               future.cancel(true)
            }
            return
         }
         9 -> {
            val scheduler = target as P0.d_2
            val token = argument as O0.k_2
            (scheduler.f as W0.e_2).l(token, 3)
            return
         }
         10 -> {
            val listeners = target as List<T0.c_2>
            val tracker = argument as U0.f_2
            for (listener in listeners) {
               listener.a(tracker.e)
            }
            return
         }
         11 -> {
            (target as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            return
         }
         12 -> {
            val runnable = target as X0.s_2
            val future = argument as Y0.j<Any?>
            // Unlike branch 8, branch 12 acts on both outcomes: it passes g.a() to future.k when
            // the field is not a Y0.a_2 and cancels the future when it is.
            if (runnable.d.d !is Y0.a_2) {
               future.k(runnable.g.a())
            } else {
               future.cancel(true)
            }
            return
         }
         13 -> {
            completeConstraintTracking()
            return
         }
         14 -> {
            SimpleBasePlayer.p(target as SimpleBasePlayer, argument as I2.y_2)
            return
         }
         15 -> {
            NetworkTypeObserver.a(target as NetworkTypeObserver, argument as NetworkTypeObserver.Listener)
            return
         }
         16 -> {
            Util.b(target as I2.E_2, argument as I2.y_2)
            return
         }
         17 -> {
            AudioRendererEventListener.EventDispatcher.l(
               target as AudioRendererEventListener.EventDispatcher,
               argument as String)
            return
         }
         18 -> {
            DefaultAudioSink.b(target as AudioSink.Listener, argument as AudioSink.AudioTrackConfig)
            return
         }
         19 -> {
            SphericalGLSurfaceView.b(target as SphericalGLSurfaceView, argument as SurfaceTexture)
            return
         }
         20 -> {
            val task = argument as Runnable
            val executor = target as X0.o_2
            // The finally block calls executor.c even when task.run throws, so the exception still
            // propagates but c is never skipped.
            try {
               task.run()
            } finally {
               executor.c()
            }
            return
         }
         else -> {
            // From API level 28 the handler comes from u0.g_2.a on the main looper; older versions
            // construct a plain main-looper Handler.
            val handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) u0.g_2.a(Looper.getMainLooper())
               else Handler(Looper.getMainLooper())
            // Math.max(1000, 1) is 1000, so nextInt returns 0 to 999 and the post waits 5000 to
            // 5999 ms; for example, a draw of 250 gives 5250 ms. The argument must be a Context.
            val delay = Random().nextInt(Math.max(1000, 1))
            handler.postDelayed(i.l_2(argument as Context, 1), (delay + 5000).toLong())
            return
         }
      }
   }
}
