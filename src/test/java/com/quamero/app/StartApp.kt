package com.quamero.app

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/**
 * The start command (see README): starts the stand-in servers with a small demo state, launches
 * MainActivity under Robolectric and prints what its screen shows. With -Dlink=<url> it types that
 * link into the field, presses Analyze and prints the screen again. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val servers = freshServers()
        seedDemo(servers)
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            waitUntil(what = "remote settings") { servers.backend.settingsRequests > 0 }
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            print("Main screen", activity)
            val link = System.getProperty("link")
            if (!link.isNullOrBlank()) {
                activity.binding.urlEditText.setText(link)
                activity.binding.analyzeButton.performClick()
                waitUntil(30_000, "the analyze result") {
                    activity.binding.videoCard.visibility == android.view.View.VISIBLE || activity.binding.analyzeButton.isEnabled
                }
                print("After Analyze $link", activity)
            }
        }
    }

    private fun print(title: String, activity: MainActivity) {
        println("==== $title ====")
        screenText(activity.window.decorView).forEach { println(it) }
    }

    private fun seedDemo(servers: StubServers) {
        servers.backend.setAnnouncement("welcome-1", mapOf("en" to "Welcome to QuameRo!", "in" to "Selamat datang di QuameRo!"))
        servers.backend.addApp("QuameRo", "com.quamero.app")
        servers.bravero.addAccount("demo-bravero-key", "demo@bravero.example")
        servers.bravero.addFile("demo-bravero-key", "brv123", "Bravero demo video")
        servers.drararen.addAccount("demo", "demo-drararen-key", "demo@drararen.example")
        servers.drararen.addFile("demo", "drr123", "Drararen demo video.mp4")
    }
}
