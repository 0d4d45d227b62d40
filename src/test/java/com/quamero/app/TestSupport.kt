package com.quamero.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.quamero.app.service.DownloadService
import download.DownloadTracker
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.StubServers

/** Starts the stand-in servers (once per JVM) with empty state. */
fun freshServers(): StubServers = StubServers.start().also { it.reset() }

/**
 * Runs the main looper until [condition] holds: the app's network calls run on real background
 * threads and post their results back to the main thread.
 */
fun waitUntil(timeoutMs: Long = 15_000, what: String = "condition", condition: () -> Boolean) {
    // The condition is tested before the deadline, so a condition that holds at the last pass
    // still passes. The 20 ms sleep gives background threads time to post.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** The text of every shown TextView (buttons too) under [view], one line each, in layout order. */
fun screenText(view: View, out: MutableList<String> = mutableListOf()): List<String> {
    // Views that are not VISIBLE are skipped together with their children.
    if (view.visibility != View.VISIBLE) return out
    if (view is TextView && view.text.isNotBlank()) {
        // Ids without a resource entry, such as generated ones, throw here and are printed without
        // a tag.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        out += (if (id != null) "[$id] " else "") + view.text
    }
    // Depth-first in child order, which gives the layout order.
    if (view is ViewGroup) for (i in 0 until view.childCount) screenText(view.getChildAt(i), out)
    return out
}

/**
 * Runs DownloadService as the system would: on a validated network, with the app's own WorkManager,
 * an empty tracker and an empty Downloads/QuameRo; records the download broadcasts.
 */
class DownloadRunner {
    private val app = RuntimeEnvironment.getApplication()
    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "QuameRo")
    private val events = CopyOnWriteArrayList<Intent>()

    init {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // WorkManager is a process singleton: give this test's application its own, from the app's configuration.
        val config = (app as QuameRoApp).workManagerConfiguration
        // WorkManager.getInstance then returns this instance for the rest of the test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
        DownloadTracker.instance.tasks.clear()
        dir.deleteRecursively()
        val filter = IntentFilter()
        listOf("PROGRESS", "COMPLETE", "FAILED", "CANCELLED").forEach { filter.addAction("com.quamero.app.DOWNLOAD_$it") }
        // Local broadcasts arrive through the main looper, which waitUntil runs.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { events += intent }
        }, filter)
    }

    /** Runs the service for [intent] and waits for the download's end broadcast. */
    fun run(intent: Intent): Intent {
        // Only broadcasts after this point count, so an earlier run's events are ignored.
        val before = events.size
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        // Any end action (COMPLETE, FAILED or CANCELLED) stops the wait, and the first one is
        // returned.
        waitUntil(30_000, "the download's end") { events.drop(before).any { !it.action!!.endsWith("PROGRESS") } }
        return events.drop(before).first { !it.action!!.endsWith("PROGRESS") }
    }
}
