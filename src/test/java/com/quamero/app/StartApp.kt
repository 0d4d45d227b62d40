/*
 * Drives MainActivity under Robolectric as a scripted user session against StubServers seeded with
 * fixed accounts and files, picking its steps from the system properties open, link and press.
 * start() builds the activity, waits for the backend's settings request and prints the screen. It
 * then may validate accounts, analyze a link and press one card button, and it opens My Files
 * last. The helpers read views only after waitUntil or print has idled the main looper. Child
 * screens are built from the intent MainActivity started last, so each helper consumes that intent
 * right after its click.
 */
package com.quamero.app

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import com.quamero.app.service.DownloadService
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServers

/**
 * The start command (see README): starts the stand-in servers with a small demo state, launches
 * MainActivity under Robolectric and prints what its screen shows. Then, as a user would:
 * -Dopen=settings opens Settings, enters the demo accounts and validates them; -Dlink=<url> types the
 * link and presses Analyze; -Dpress=play|download|add then presses that button of the video card;
 * -Dopen=myfiles validates the demo accounts and, last, opens My Files and prints its three tabs. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * The getter reads RuntimeEnvironment on every access, so it gives the application of the
     * current run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val servers = freshServers()
        seedDemo(servers)
        // orEmpty turns an unset property into "", which the emptiness checks below treat as "skip
        // this step".
        val open = System.getProperty("open").orEmpty()
        val link = System.getProperty("link").orEmpty()
        val press = System.getProperty("press").orEmpty()
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = controller.get()
            // Fails the run after the default 15 s if the backend never counts a settings request.
            waitUntil(what = "remote settings") { servers.backend.settingsRequests > 0 }
            Thread.sleep(500)
            print("Main screen", main)
            // Validation comes before Analyze, so -Dpress=add runs with both demo accounts
            // entered, and add later lists files under those same accounts.
            if (open.isNotEmpty() || press == "add") validateDemoAccounts(main)
            if (link.isNotBlank()) {
                main.binding.urlEditText.setText(link)
                main.binding.analyzeButton.performClick()
                // Ends on either the video card showing or the Analyze button being enabled again,
                // so a failed analysis also stops the wait within 30 s.
                waitUntil(30_000, "the analyze result") {
                    main.binding.videoCard.visibility == View.VISIBLE || main.binding.analyzeButton.isEnabled
                }
                print("After Analyze $link", main)
                // A press value takes effect only when a link was given, since each button is on
                // the card that Analyze fills.
                when (press) {
                    "play" -> play(main)
                    "download" -> download(main)
                    "add" -> add(main, servers)
                }
            }
            if (open == "myfiles") openMyFiles(main)
        }
    }

    private fun validateDemoAccounts(main: MainActivity) {
        main.binding.drararenButton.performClick()
        // nextStartedActivity takes and removes the intent that the button click queued, and
        // SettingsActivity is built from that intent.
        Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().use { controller ->
            val b = controller.get().binding
            b.etBraveroApiKey.setText(BRAVERO_KEY)
            b.checkStatusButton.performClick()
            // The check button being enabled again marks the end of the Bravero check. The
            // Drararen check below works the same way.
            waitUntil(what = "the Bravero check") { b.checkStatusButton.isEnabled }
            b.etDrararenApiLogin.setText(DRARAREN_LOGIN)
            b.etDrararenApiKey.setText(DRARAREN_KEY)
            b.btnValidateDrararen.performClick()
            waitUntil(what = "the Drararen check") { b.btnValidateDrararen.isEnabled }
            print("Settings", controller.get())
        }
    }

    private fun openMyFiles(main: MainActivity) {
        main.binding.braveroButton.performClick()
        Robolectric.buildActivity(MyFilesActivity::class.java, shadowOf(main).nextStartedActivity).setup().use { controller ->
            val activity = controller.get()
            for (tab in 0 until 3) {
                activity.binding.pager.setCurrentItem(tab, false)
                val end = System.currentTimeMillis() + 5_000
                // The condition holds only after the 5 s mark, so each tab gets exactly 5 s of
                // looper idling and relayout. This is below waitUntil's 15 s limit, so the wait
                // never fails.
                waitUntil(what = "My Files tab $tab") { layout(activity); System.currentTimeMillis() > end }
                print("My Files, tab ${activity.binding.tabs.getTabAt(tab)?.text}", activity)
            }
        }
    }

    private fun play(main: MainActivity) {
        // Screens started earlier (the first launch's permission request) are not the player.
        while (shadowOf(main).nextStartedActivity != null) continue
        main.binding.playButton.performClick()
        // Stops when any activity start is queued or the play button is enabled again. peek leaves
        // the intent queued so the next line can take it.
        waitUntil(30_000, "the player") { shadowOf(main).peekNextStartedActivity() != null || main.binding.playButton.isEnabled }
        // A null intent means nothing was started, so the latest toast is printed as the reason.
        val intent = shadowOf(main).nextStartedActivity ?: return println("No player started: ${ShadowToast.getTextOfLatestToast()}")
        println("==== Started ${intent.component?.shortClassName} ====")
        intent.extras?.keySet()?.sorted()?.forEach { println("$it = ${intent.extras?.get(it)}") }
    }

    private fun download(main: MainActivity) {
        // The user allows the permissions, and the device is online (WorkManager waits for a validated network).
        shadowOf(app).grantPermissions(*main.runtimePermissions())
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)!!
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Gives the active network the internet and validated capabilities that WorkManager needs
        // before it runs the work.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        main.binding.downloadButton.performClick()
        // peek keeps the service intent queued, so the buildService call below can still take it
        // with nextStartedService.
        waitUntil(30_000, "the download service start") { shadowOf(main).peekNextStartedService() != null }
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "QuameRo")
        // The system would run the started service; here the start command does.
        Robolectric.buildService(DownloadService::class.java, shadowOf(main).nextStartedService).create().startCommand(0, 1)
        // listFiles returns null while the folder is missing, which counts as not yet. The wait
        // ends on the first non-empty .mp4.
        waitUntil(30_000, "the downloaded file") { dir.listFiles()?.any { it.length() > 0 && it.name.endsWith(".mp4") } == true }
        Thread.sleep(500)
        println("==== Downloads folder ====")
        dir.listFiles()?.forEach { println("${it.absolutePath} (${it.length()} bytes)") }
    }

    private fun add(main: MainActivity, servers: StubServers) {
        main.binding.addToMyFilesButton.performClick()
        // The add button being enabled again marks the end of the upload, whether it succeeded or
        // failed.
        waitUntil(30_000, "the upload") { main.binding.addToMyFilesButton.isEnabled }
        println("==== Add to My Files: ${ShadowToast.getTextOfLatestToast()} ====")
        println("Bravero account files: " + servers.bravero.files(BRAVERO_KEY).map { it.title })
        println("Drararen account files: " + servers.drararen.files(DRARAREN_LOGIN).map { it.name })
    }

    private fun layout(activity: Activity) {
        // An EXACTLY spec fixes every measure at the given pixels. For example, spec(1080) forces
        // the width to 1080 whatever the layout asks for.
        val spec = { px: Int -> MeasureSpec.makeMeasureSpec(px, MeasureSpec.EXACTLY) }
        activity.window.decorView.apply { measure(spec(1080), spec(1920)); layout(0, 0, 1080, 1920) }
    }

    private fun print(title: String, activity: Activity) {
        // Idling first runs the posted main-thread work, so the printed text shows the latest
        // results.
        shadowOf(Looper.getMainLooper()).idle()
        println("==== $title ====")
        screenText(activity.window.decorView).forEach { println(it) }
    }

    private fun seedDemo(servers: StubServers) {
        servers.backend.setAnnouncement("welcome-1", mapOf("en" to "Welcome to QuameRo!", "in" to "Selamat datang di QuameRo!"))
        servers.backend.addApp("Video Notes", "com.example.videonotes")
        servers.bravero.addAccount(BRAVERO_KEY, "demo@bravero.example")
        servers.bravero.addFile(BRAVERO_KEY, "brv123", "Bravero demo video")
        servers.drararen.addAccount(DRARAREN_LOGIN, DRARAREN_KEY, "demo@drararen.example")
        // The returned folder's id places Beach.mp4 inside Holidays. drr123 has no folder id.
        val folder = servers.drararen.addFolder(DRARAREN_LOGIN, "Holidays")
        servers.drararen.addFile(DRARAREN_LOGIN, "drr123", "Drararen demo video.mp4")
        servers.drararen.addFile(DRARAREN_LOGIN, "drr456", "Beach.mp4", folder.id)
        servers.bravero.addVideo("new789", "A link to add")
    }

    /**
     * Seeding, the Settings fields and add's file lookups all use these values, so the accounts
     * entered in Settings match the seeded accounts.
     */
    private companion object {
        const val BRAVERO_KEY = "demo-bravero-key"
        const val DRARAREN_LOGIN = "demo"
        const val DRARAREN_KEY = "demo-drararen-key"
    }
}
