package com.quamero.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** Starts the stand-in servers (once per JVM) with empty state. */
fun freshServers(): StubServers = StubServers.start().also { it.reset() }

/**
 * Runs the main looper until [condition] holds: the app's network calls run on real background
 * threads and post their results back to the main thread.
 */
fun waitUntil(timeoutMs: Long = 15_000, what: String = "condition", condition: () -> Boolean) {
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
    if (view.visibility != View.VISIBLE) return out
    if (view is TextView && view.text.isNotBlank()) {
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        out += (if (id != null) "[$id] " else "") + view.text
    }
    if (view is ViewGroup) for (i in 0 until view.childCount) screenText(view.getChildAt(i), out)
    return out
}
