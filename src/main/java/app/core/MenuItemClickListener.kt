/*
 * Routes many callback interfaces through one class: each instance holds a target object and an
 * integer kind, and most overridden methods cast target to the type they need, branching on kind
 * where one method serves several callers. The largest paths are send and execute. send gzips an
 * encoded request body, POSTs it and turns the outcome into a BackendResponse. execute runs one of
 * four database jobs inside a transaction. Other methods pad views for window insets, handle
 * toolbar refresh clicks, wrap content committed by a keyboard, or pass their arguments straight
 * to a helper along with target. A kind paired with a target of the wrong type fails with
 * ClassCastException at the first cast.
 */
package app.core

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.media3.common.FlagSet
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import merged.media3.SimpleBasePlayer
import androidx.media3.common.Tracks
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import merged.media3.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import merged.media3.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import merged.media3.FragmentedMp4Extractor
import androidx.media3.extractor.mp4.Track
import androidx.media3.extractor.text.CuesWithTiming
import merged.media3.SubtitleExtractor

import builders.MetricsBuilder

import cct.BackendRequest
import cct.BackendResponse
import cct.CctBackend

import coil.EventListener
import coil.ImageLoader
import coil.request.ImageRequest

import com.quamero.app.DownloadsActivity
import com.quamero.app.R
import com.quamero.app.SettingsActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.encoders.EncodingException
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent

import framework.CompatWrapper
import framework.FrameworkOpenHelper

import functions.CursorHandler

import inputcontent.InputContentImpl

import inputmethod.CommitContentListener

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import mapping.Mapper

import metrics.DropReason
import metrics.MetricsReport

import okhttp3.Call
import merged.okhttp3.Util

import merged.jsoup.nodes.Element
import merged.jsoup.nodes.Node
import merged.jsoup.select.NodeFilter
import merged.jsoup.select.NodeVisitor

import parsing.LogResponseParser

import persistence.EventStore

import retries.RetryableCall

import scheduling.MetricsUploadTask
import scheduling.PendingWorkScheduler

import sqlite.OpenHelper
import sqlite.OpenHelperConfiguration
import sqlite.OpenHelperFactory

import subtitle.CuesOutput

import synchronization.CriticalWork

import transform.Transformer

import transport.TransportInfo

import app.files.BraveroFilesFragment
import app.files.DrararenFilesFragment

import util.PriorityCodes

import androidx.core.view.OnApplyWindowInsetsListener
import viewcompat.ContentBuilder
import viewcompat.ContentBuilderCompat
import viewcompat.ContentInfoWrapper
import androidx.core.view.WindowInsetsCompat
import viewcompat.ViewCompatHelper

import widget.ContentReceivingView
import androidx.appcompat.widget.Toolbar

/**
 * One callback object for many interfaces; [kind] selects which behaviour a method runs
 * and [target] is the object it acts on.
 */
class MenuItemClickListener(
    @JvmField val target: Any?, @JvmField val kind: Int
) : CommitContentListener,
    OnApplyWindowInsetsListener,
    Toolbar.OnMenuItemClickListener,
    OpenHelperFactory,
    CriticalWork,
    ListenerSet.Event<Any?>,
    ListenerSet.IterationFinishedEvent<Any?>,
    Mapper,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    BinarySearchSeeker.SeekTimestampConverter,
    Transformer,
    Consumer<Any?>,
    EventListener.Factory,
    Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Any?>,
    RetryableCall,
    NodeVisitor,
    NodeFilter,
    okhttp3.EventListener.Factory {

    /**
     * Connect, host-lookup and encoding failures come back as BackendResponse codes rather than
     * exceptions. An IOException thrown while reading the status code or the response body still
     * propagates to the caller.
     */
    @Throws(IOException::class)
    override fun send(request: Any?): BackendResponse {
        val backendRequest = request as BackendRequest
        // target must be the CctBackend that supplies the read timeout and the body encoder.
        val backend = target as CctBackend
        val u = backendRequest.url
        val tag = com.bumptech.glide.d_2.u("CctTransportBackend")
        // The request URL is logged only when INFO logging is enabled for the tag, so the format
        // call is skipped otherwise.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", u))
        }
        val connection = backendRequest.url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from the backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeout
        connection.doOutput = true
        // With redirects turned off, a 3xx reply reaches the status check below and is handed back
        // to the caller.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        // This header must match the GZIPOutputStream wrapping applied to the body below.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val n = backendRequest.apiKey
        // The key header is sent only when the request carries a key; a null key sends no header
        // at all.
        if (n != null)
            connection.setRequestProperty(
                "X-Goog-Api-Key", n
            )

        try {
            // The nested use blocks close the gzip stream first, which writes its trailer, and
            // then close the connection's output stream.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipOS ->
                    backend.encoder.encode(backendRequest.body, BufferedWriter(OutputStreamWriter(gzipOS)))
                }
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are IOException subclasses, so they are
            // caught ahead of the general branch; otherwise they would be reported as 400 instead
            // of 500.
            com.bumptech.glide.d_2.l(
                "CctTransportBackend", "Couldn't open connection, returning with 500", e
            )
            return BackendResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            com.bumptech.glide.d_2.l(
                "CctTransportBackend", "Couldn't open connection, returning with 500", e
            )
            return BackendResponse(500, null, 0L)
        } catch (e: EncodingException) {
            com.bumptech.glide.d_2.l(
                "CctTransportBackend", "Couldn't encode request, returning with 400", e
            )
            return BackendResponse(400, null, 0L)
        } catch (e: IOException) {
            // Any other IOException raised while writing the body is reported as 400, the same
            // code as an encoding failure.
            com.bumptech.glide.d_2.l(
                "CctTransportBackend", "Couldn't encode request, returning with 400", e
            )
            return BackendResponse(400, null, 0L)
        }

        // Reading responseCode sends the request if needed and waits for the reply, so it happens
        // only after the body has been fully written.
        val statusCode = connection.responseCode
        val statusTag = com.bumptech.glide.d_2.u("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", statusCode))
        }
        com.bumptech.glide.d_2.h(
            "CctTransportBackend",
            "Content-Type: %s",
            connection.getHeaderField("Content-Type")
        )
        com.bumptech.glide.d_2.h(
            "CctTransportBackend",
            "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding")
        )
        // Redirects are handed back with the new location instead of being followed
        if (statusCode == 302 || statusCode == 301 || statusCode == 307) {
            // Only 301, 302 and 307 reach this branch. For example, a 307 with a Location header
            // becomes BackendResponse(307, that URL, 0).
            val newUrl = connection.getHeaderField("Location")
            return BackendResponse(statusCode, URL(newUrl), 0L)
        }
        // Any other non-200 code, such as 404 or 503, returns that code with no URL and a delay of
        // 0, and the body is never read.
        if (statusCode != 200)
            return BackendResponse(statusCode, null, 0L)
        val inputStream = connection.inputStream
        return inputStream.use {
            // The body is decompressed only when the server labels it gzip; otherwise the raw
            // stream is parsed.
            val stream: InputStream =
                if ("gzip" == connection.getHeaderField("Content-Encoding")) GZIPInputStream(
                    inputStream
                ) else
                    inputStream
            stream.use {
                val reader = BufferedReader(InputStreamReader(stream))
                // The parsed nextRequestMillis value is the only part of the body that goes into
                // the returned response.
                val response = LogResponseParser.parse(reader)
                BackendResponse(statusCode, null, response.nextRequestMillis)
            }
        }
    }

    override fun accept(subtitle: Any) {
        // Kind 19 passes the cues to the SubtitleExtractor helper along with target; every other
        // kind treats target as a CuesOutput.
        when (kind) {
            19 -> SubtitleExtractor.a(
                (target as SubtitleExtractor), subtitle as CuesWithTiming
            )

            else -> (target as CuesOutput).onCues(subtitle as CuesWithTiming)
        }
    }

    override fun apply(value: Any?): Any? {
        // Kind 18 maps a Track through the extractor's modifyTrack; every other kind passes a
        // SessionEvent to the EventGDTLogger helper.
        return when (kind) {
            18 -> (target as FragmentedMp4Extractor).modifyTrack(value as Track)
            else -> EventGDTLogger.a(target as EventGDTLogger, value as SessionEvent)
        }
    }

    /**
     * Wraps content committed by a keyboard into a ContentInfoWrapper and offers it to the target
     * view. It returns false only when permission fails, and otherwise returns whether the view's
     * receive call gave back null.
     */
    override fun commitContent(info: CompatWrapper, flags: Int, opts: Bundle?): Boolean {
        val sdk = Build.VERSION.SDK_INT
        var bundle = opts
        // The permission step runs only on API 25 and above, and only when bit 0 of flags is set.
        if (sdk >= 25 && (flags and 1) != 0) {
            try {
                (info.impl as InputContentImpl).requestPermission()
            } catch (e: Exception) {
                Log.w(
                    "InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e
                )
                // Returning false here means nothing is passed to the view.
                return false
            }
            val clip = (info.impl as InputContentImpl).getInputContentInfo() as Parcelable?
            bundle = if (bundle == null) Bundle() else Bundle(bundle)
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", clip)
        }
        val contentInfo = info.impl as InputContentImpl
        val clipData = ClipData(contentInfo.getDescription(), ClipData.Item(contentInfo.getContentUri()))
        val builder: ContentBuilder
        // API 31 and above uses the CompatWrapper builder, and older levels fill the fields of
        // ContentBuilderCompat. Both are given the same clip and source value 2.
        if (sdk >= 31) {
            builder = CompatWrapper(clipData, 2)
        } else {
            val compatBuilder = ContentBuilderCompat()
            builder = compatBuilder
            compatBuilder.clip = clipData
            compatBuilder.source = 2
        }
        builder.setLinkUri(contentInfo.getLinkUri())
        builder.setExtras(bundle)
        val result: ContentInfoWrapper = builder.build()
        // true only when performReceiveContent returns null for the built content.
        return ViewCompatHelper.performReceiveContent(target as ContentReceivingView, result) == null
    }

    override fun createOpenHelper(configuration: OpenHelperConfiguration): OpenHelper {
        val context = target as Context
        val callback = configuration.callback
        val name = configuration.name
        // An empty name is rejected the same way as null, so a configuration named "" throws
        // before any helper is built.
        if (name == null || name.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        return FrameworkOpenHelper(context, name, callback, true, true)
    }

    override fun create(request: ImageRequest): EventListener {
        // The same target listener is returned for every image request; the request itself is not
        // looked at.
        return target as EventListener
    }

    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection {
        // Passes the definition to the factory helper along with target.
        return RandomTrackSelection.Factory.a(target as RandomTrackSelection.Factory, definition)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val host = target
        // Kind 1 lays out DownloadsActivity and every other kind lays out SettingsActivity. Both
        // use the same inset arithmetic but move different views.
        return when (kind) {
            1 -> {
                val impl = insets
                val bars = impl.getInsets(WindowInsetsCompat.Type.systemBars())
                val cutout = impl.getInsets(WindowInsetsCompat.Type.displayCutout())
                // Each edge takes the larger of the system-bar and cutout insets. For example, a
                // bar top of 24 with a cutout top of 80 gives 80.
                val left = Math.max(bars.left, cutout.left)
                val top = Math.max(bars.top, cutout.top)
                val right = Math.max(bars.right, cutout.right)
                val bottom = Math.max(bars.bottom, cutout.bottom)
                // Only the side padding goes on the view. The top inset is applied to the app bar
                // instead, and the bottom inset to a margin.
                view.setPadding(left, 0, right, 0)
                val activity = host as DownloadsActivity
                val appBar: View = activity.binding.appBar
                appBar.setPadding(
                    appBar.paddingLeft,
                    top,
                    activity.binding.appBar.paddingRight,
                    activity.binding.appBar.paddingBottom
                )
                val lp2 = activity.binding.bottomImage.layoutParams as? ViewGroup.MarginLayoutParams
                if (lp2 != null) {
                    // The margin adds 8 dp to the bottom inset. For example, bottom 48 with
                    // density 2.75 gives 48 + 22 = 70 px.
                    lp2.bottomMargin = bottom + (8 * activity.resources.displayMetrics.density).toInt()
                    activity.binding.bottomImage.layoutParams = lp2
                }
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }

            else -> {
                val impl = insets
                val bars = impl.getInsets(WindowInsetsCompat.Type.systemBars())
                val cutout = impl.getInsets(WindowInsetsCompat.Type.displayCutout())
                val left = Math.max(bars.left, cutout.left)
                val top = Math.max(bars.top, cutout.top)
                val right = Math.max(bars.right, cutout.right)
                val bottom = Math.max(bars.bottom, cutout.bottom)
                view.setPadding(left, 0, right, 0)
                val view2 = host as SettingsActivity
                val appBar = view2.binding.appBar
                appBar.setPadding(
                    appBar.paddingLeft, top, view2.binding.appBar.paddingRight, view2.binding.appBar.paddingBottom
                )
                val fab = view2.binding.fab
                val flp = fab.layoutParams as? ViewGroup.MarginLayoutParams
                if (flp != null) {
                    // Same 8 dp rule as the downloads screen, applied to the floating button's
                    // bottom margin.
                    flp.bottomMargin = bottom + (8 * view2.resources.displayMetrics.density).toInt()
                    view2.binding.fab.layoutParams = flp
                }
                insets
            }
        }
    }

    override fun execute(): Any? {
        // Each kind runs its database work inside a transaction that commits only when
        // setTransactionSuccessful is reached. An exception skips that call, and endTransaction
        // then rolls the work back.
        return when (kind) {
            8 -> {
                val logStore = (target as MetricsUploadTask).metricsStore as EventStore
                val db = logStore.getDatabase()
                db.beginTransaction()
                try {
                    // Clearing the dropped counts and stamping the upload time share one
                    // transaction, so either both are applied or neither is.
                    db.compileStatement("DELETE FROM log_event_dropped").execute()
                    db.compileStatement(
                        "UPDATE global_log_event_state SET last_metrics_upload_ms=" + logStore.clock.getTime()
                    ).execute()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                null
            }

            9 -> {
                // Kind 9 reads every dropped-count row through CursorHandler, which is given the
                // store, a fresh map and the builder, and returns the resulting MetricsReport.
                val logStore = target as EventStore
                val metricsBuilder = MetricsBuilder()
                metricsBuilder.window = null
                metricsBuilder.entries = ArrayList<Any?>()
                metricsBuilder.globalMetrics = null
                metricsBuilder.namespace = ""
                val map = HashMap<Any?, Any?>()
                val db = logStore.getDatabase()
                db.beginTransaction()
                val collected = try {
                    val report = EventStore.withCursor(
                        db.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        CursorHandler(logStore, map, metricsBuilder, 3)
                    ) as MetricsReport
                    db.setTransactionSuccessful()
                    report
                } finally {
                    db.endTransaction()
                }
                collected
            }

            10 -> {
                val logStore = target as EventStore
                // For example, a clock time of 1,000,000 and maxAgeMs of 600,000 give a cutoff of
                // 400,000, so only events stamped before 400,000 are affected.
                val backlog = logStore.clock.getTime() - logStore.config.maxAgeMs
                val db = logStore.getDatabase()
                db.beginTransaction()
                val affected = try {
                    val args = arrayOf(backlog.toString())
                    val cursor = db.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    )
                    try {
                        // Each transport's old-event count is recorded as MESSAGE_TOO_OLD before
                        // the rows are deleted, so the drop is counted even though the events are
                        // gone.
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transport = cursor.getString(1)
                            logStore.recordDropped(
                                count, DropReason.MESSAGE_TOO_OLD, transport
                            )
                        }
                    } finally {
                        cursor.close()
                    }
                    // The delete uses the same cutoff argument as the count query, and the number
                    // of deleted rows is what kind 10 returns.
                    val deleted = db.delete("events", "timestamp_ms < ?", args)
                    db.setTransactionSuccessful()
                    deleted
                } finally {
                    db.endTransaction()
                }
                affected
            }

            else -> {
                // The default kind finds each distinct transport context that still has at least
                // one stored event and schedules work for it.
                val workScheduler = target as PendingWorkScheduler
                val db = (workScheduler.store as EventStore).getDatabase()
                db.beginTransaction()
                val list = try {
                    val cursor = db.rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        arrayOf<String>()
                    )
                    val contexts = try {
                        val found = ArrayList<TransportInfo>()
                        while (cursor.moveToNext()) {
                            val contextBuilder = TransportInfo.builder()
                            contextBuilder.setBackendName(cursor.getString(1))
                            contextBuilder.priority = PriorityCodes.fromValue(cursor.getInt(2))
                            val string = cursor.getString(3)
                            // A null extras column stays null; any other value is decoded from
                            // Base64 into bytes.
                            contextBuilder.extras = if (string == null) null else Base64.decode(string, Base64.DEFAULT)
                            found.add(contextBuilder.build())
                        }
                        found
                    } finally {
                        cursor.close()
                    }
                    db.setTransactionSuccessful()
                    contexts
                } finally {
                    db.endTransaction()
                }
                // Scheduling starts only after the transaction has ended, so the database is no
                // longer held while the scheduler runs.
                for (context in list) {
                    workScheduler.scheduler.schedule(context, 1, false)
                }
                null
            }
        }
    }

    override fun handle(provider: Provider<Any?>) {
        // Kind 22 passes the provider to the native-component proxy helper; every other kind
        // passes it to the remote-config helper, with the listener as target.
        when (kind) {
            22 -> CrashlyticsNativeComponentDeferredProxy.b(
                (target as CrashlyticsNativeComponentDeferredProxy), provider
            )

            else -> RemoteConfigDeferredProxy.a(
                (target as CrashlyticsRemoteConfigListener), provider
            )
        }
    }

    override fun head_2(node: Node, depth: Int): NodeFilter.FilterResult {
        // Passes the node, its depth and the target AtomicBoolean to the Element helper, which
        // decides the filter result.
        return Element.a(target as AtomicBoolean, node, depth)
    }

    override fun invoke(listener: Any) {
        // Kind 12 notifies the listener through the helper that takes Tracks; every other kind
        // uses the helper that takes MediaMetadata.
        when (kind) {
            12 -> SimpleBasePlayer.d(
                (target as Tracks), listener as Player.Listener
            )

            else -> SimpleBasePlayer.G(
                (target as MediaMetadata), listener as Player.Listener
            )
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Both kinds react only to the refresh item; any other item returns false and is left for
        // other handlers.
        return when (kind) {
            3 -> {
                if (item.itemId == R.id.action_refresh) {
                    val browser = target as BraveroFilesFragment
                    // A refresh pressed while a fetch is running is ignored, yet still reports the
                    // click as handled.
                    if (!browser.fetching) {
                        // The page is reset to 1 and resetPaging cleared before fetching, so the
                        // list reloads from its first page.
                        browser.page = 1
                        browser.resetPaging = false
                        browser.fetchFiles(1)
                    }
                    true
                } else false
            }

            else -> {
                if (item.itemId == R.id.action_refresh) {
                    (target as DrararenFilesFragment).refresh()
                    true
                } else false
            }
        }
    }

    /**
     * Unlike the other node callbacks, this passes the listener itself rather than target to the
     * helper.
     */
    override fun tail_2(node: Node, depth: Int): NodeFilter.FilterResult {
        return org.jsoup.select.c_2.a(this, node, depth)
    }

    override fun then(task: Task<Any?>): Any? {
        // Kind 24 passes the task to the SessionReportingCoordinator helper; every other kind
        // passes it to the Utils helper, with the CountDownLatch as target.
        return when (kind) {
            24 -> SessionReportingCoordinator.b(
                (target as SessionReportingCoordinator), task
            )

            else -> Utils.b(
                (target as CountDownLatch), task
            )
        }
    }

    override fun timeUsToTargetTime(timeUs: Long): Long {
        // The seeker's time in microseconds is converted to a sample number from the FLAC stream
        // metadata.
        return (target as FlacStreamMetadata).getSampleNumber(timeUs)
    }

    override fun create(call: Call): okhttp3.EventListener {
        // Builds the per-call listener from the target listener and the call through the helper.
        return Util.a(target as okhttp3.EventListener, call)
    }

    override fun head(node: Node, depth: Int) {
        // Passes each visited node to the helper together with the target StringBuilder.
        Element.c(target as StringBuilder, node, depth)
    }

    override fun invoke(listener: Any, flags: FlagSet) {
        // kind is ignored here; the player, listener and flags all go to the player helper.
        SimpleBasePlayer.t(
            target as SimpleBasePlayer, listener as Player.Listener, flags
        )
    }

    override fun tail(node: Node, depth: Int) {
        // Like tail_2, this passes the listener itself rather than target.
        org.jsoup.select.d_2.a(this, node, depth)
    }
}
