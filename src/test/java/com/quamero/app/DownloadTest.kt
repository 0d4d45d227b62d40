/*
 * Exercises the download path. The main screen's download button starts DownloadService, and the
 * start intent is then run through DownloadRunner, whose returned intent tells complete, failed or
 * cancelled by its action. Saved files land in the QuameRo folder of the public Downloads
 * directory and are compared byte for byte with sample.mp4. MockWebServer supplies empty and
 * cut-off bodies, and cancellation is followed through DownloadTracker and WorkManager. The last
 * two tests cover retries after failed extraction and the runtime permission prompts.
 */
package com.quamero.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.quamero.app.service.DownloadService
import download.DownloadTracker
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val dir get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "QuameRo")
    /**
     * This is read relative to the working directory; every successful download must match these
     * bytes exactly.
     */
    private val sample = File("stubs/server/sample.mp4").readBytes()
    /**
     * Assigned in setUp before each test, so no test reuses the runner of an earlier one.
     */
    private lateinit var downloads: DownloadRunner

    @Before
    fun setUp() {
        downloads = DownloadRunner()
    }

    /**
     * Returns the result intent the service ended with; tests read its action and extras.
     */
    private fun runService(intent: Intent) = downloads.run(intent)

    /**
     * Builds the intent the service starts from: the stream URL under video_url and the name under
     * file_code. The file_code becomes the saved file's base name, so code "dl123" gives
     * dl123.mp4.
     */
    private fun start(url: String, code: String) = Intent(app, DownloadService::class.java).putExtra("video_url", url).putExtra("file_code", code)

    private fun downloadButtonIntent(activity: MainActivity): Intent {
        activity.binding.downloadButton.performClick()
        // Peeking does not consume the intent, so it is still there for nextStartedService to take
        // and return.
        waitUntil(what = "the download service start") { shadowOf(activity).peekNextStartedService() != null }
        return shadowOf(activity).nextStartedService
    }

    private fun analyze(activity: MainActivity, link: String) {
        activity.binding.urlEditText.setText(link)
        activity.binding.analyzeButton.performClick()
        // A 30 000 ms limit is passed for the analysis wait.
        waitUntil(30_000, "the video card") { activity.binding.videoCard.visibility == android.view.View.VISIBLE }
    }

    @Test
    fun downloadFromMainScreenWritesTheStandInsBytes() {
        val servers = freshServers()
        servers.drararen.addVideo("dl123", "My clip.mp4")
        servers.bravero.addVideo("dl123", "Same code on Bravero")
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // Granting the activity's runtime permissions up front lets the download button start
            // the service instead of prompting.
            shadowOf(app).grantPermissions(*activity.runtimePermissions())
            analyze(activity, "https://drararen.com/v/dl123")
            val done = runService(downloadButtonIntent(activity))
            assertEquals("com.quamero.app.DOWNLOAD_COMPLETE", done.action)
            assertEquals("dl123", done.getStringExtra("file_code"))
            // The thumbnail URL for the file code travels through to the completion intent.
            assertTrue(done.getStringExtra("thumbnail_url")!!.endsWith("/thumb/dl123.png"))
            assertArrayEquals(sample, File(dir, "dl123.mp4").readBytes())
            assertTrue(activity.binding.downloadButton.isEnabled)
            val notifications = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications
            // Among the posted notifications there must be one whose text is "Download complete".
            assertTrue(notifications.any { it.extras.getString(android.app.Notification.EXTRA_TEXT) == "Download complete" })

            // Through Bravero, with the same file code: the name exists, so the new file gets "(1)".
            analyze(activity, "https://bravero.com/d/dl123")
            assertEquals("com.quamero.app.DOWNLOAD_COMPLETE", runService(downloadButtonIntent(activity)).action)
            // The second download of code dl123 goes to dl123(1).mp4 and leaves the first file's
            // bytes untouched.
            assertArrayEquals(sample, File(dir, "dl123(1).mp4").readBytes())
            assertArrayEquals(sample, File(dir, "dl123.mp4").readBytes())
            // Both finished downloads have been removed from the tracker.
            assertTrue(DownloadTracker.instance.downloads.isEmpty())
        }
    }

    @Test
    fun httpErrorEmptyBodyAndDroppedConnectionEndFailed() {
        freshServers()
        // This link is refused with status 403, which the service reports as "HTTP Error: 403".
        val refused = runService(start("https://drararen.com/get_video?id=dl404&token=expired", "dl404"))
        assertEquals("com.quamero.app.DOWNLOAD_FAILED", refused.action)
        assertEquals("HTTP Error: 403", refused.getStringExtra("error_message"))

        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(""))
            val empty = runService(start(server.url("/empty.mp4").toString(), "empty"))
            assertEquals("com.quamero.app.DOWNLOAD_FAILED", empty.action)
            assertEquals("Downloaded file is empty", empty.getStringExtra("error_message"))
            // The connection drops halfway through the body: the part already written is removed.
            server.enqueue(MockResponse().setBody(okio.Buffer().write(sample)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
            assertEquals("com.quamero.app.DOWNLOAD_FAILED", runService(start(server.url("/cut.mp4").toString(), "cut")).action)
        }
        // None of the three failures leaves a file behind under its code.
        assertFalse(File(dir, "dl404.mp4").exists() || File(dir, "empty.mp4").exists() || File(dir, "cut.mp4").exists())
    }

    @Test
    fun cancelRemovesTheEntryAndStopsTheWork() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(okio.Buffer().write(ByteArray(200_000))).throttleBody(4096, 100, java.util.concurrent.TimeUnit.MILLISECONDS))
            // The service is started through Robolectric's controller rather than DownloadRunner,
            // so the transfer keeps going while the test goes on.
            Robolectric.buildService(DownloadService::class.java, start(server.url("/slow.mp4").toString(), "slow")).create().startCommand(0, 1)
            waitUntil(what = "the first bytes") { DownloadTracker.instance.downloads.values.any { it.downloadedBytes > 0 } }
            // Once bytes arrive there is exactly one tracked download. Its key is also the unique
            // work name checked below.
            val id = DownloadTracker.instance.downloads.keys.single()

            val cancel = Intent(app, DownloadService::class.java).setAction("com.quamero.app.CANCEL_DOWNLOAD").putExtra("file_code", "slow")
            // The cancel intent names the download by its file_code "slow", not by the tracker
            // key.
            assertEquals("com.quamero.app.DOWNLOAD_CANCELLED", runService(cancel).action)
            assertTrue(DownloadTracker.instance.downloads.isEmpty())
            waitUntil(what = "the work's end") {
                // The work ends asynchronously: it must reach CANCELLED and the partly written
                // slow.mp4 must be gone.
                WorkManager.getInstance(app).getWorkInfosForUniqueWork(id).get().single().state == WorkInfo.State.CANCELLED && !File(dir, "slow.mp4").exists()
            }
        }
    }

    @Test
    fun failedExtractionRetriesUpToTheLimit() {
        val servers = freshServers()
        servers.drararen.addVideo("gone1", "Clip")
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            shadowOf(app).grantPermissions(*activity.runtimePermissions())
            analyze(activity, "https://drararen.com/v/gone1")
            // Clearing the videos after analysis makes every extraction on download fail.
            servers.drararen.clear()
            activity.binding.downloadButton.performClick()
            val limit = activity.getString(R.string.bravero_retry_limit)
            waitUntil(what = "the retry limit") {
                // Each poll moves the main looper clock on by retryDelayMs, so the next retry runs
                // without real waiting.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(activity.retryDelayMs))
                ShadowToast.getTextOfLatestToast() == limit
            }
            // The retry toasts count up to 5 of 5 and no 6 of 5 is shown, so attempts stop after
            // five.
            assertTrue(ShadowToast.showedToast(activity.getString(R.string.download_retrying, 5, 5)))
            assertFalse(ShadowToast.showedToast(activity.getString(R.string.download_retrying, 6, 5)))
            assertTrue(activity.binding.downloadButton.isEnabled)
            // No download service starts once the limit is reached.
            assertNull(shadowOf(activity).peekNextStartedService())
        }
    }

    /** Answers the activity's last permission request as the system does: those [granted] allows, the rest denied. */
    private fun answer(activity: MainActivity, granted: (String) -> Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        val allowed = request.requestedPermissions.filter(granted)
        shadowOf(app).grantPermissions(*allowed.toTypedArray())
        // The results line up by index with requestedPermissions, as in a real permission result.
        val results = request.requestedPermissions.map { if (it in allowed) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results.toIntArray())
        // Activity sends a result under this "@android:requestPermissions:" name, with these two
        // extras, on to onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, android.app.Activity.RESULT_OK, data)
        // Idling the main looper runs anything the permission callback posted before the test
        // looks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun missingPermissionsAskThenResumeOrPointToSettings() {
        freshServers().drararen.addVideo("perm1", "Clip")
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            answer(activity) { false } // the first launch's request
            // The denial on launch leaves a dialog; dismissing it means the later isShowing check
            // sees a new dialog.
            ShadowDialog.getLatestDialog().dismiss()
            analyze(activity, "https://drararen.com/v/perm1")

            val firstLaunch = shadowOf(activity).lastRequestedPermission
            activity.binding.downloadButton.performClick()
            val asked = shadowOf(activity).lastRequestedPermission
            // A different request object shows the download button asked again, rather than the
            // launch request being read.
            assertTrue(asked !== firstLaunch)
            assertEquals(activity.runtimePermissions().toList(), asked.requestedPermissions.toList())
            // The file code waits in pendingFileCode while the request is open.
            assertEquals("perm1", activity.pendingFileCode)
            answer(activity) { false }
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            // After a denial the dialog shows, the pending code is dropped and no service starts.
            assertNull(activity.pendingFileCode)
            assertNull(shadowOf(activity).peekNextStartedService())

            activity.binding.downloadButton.performClick()
            answer(activity) { true }
            waitUntil(what = "the resumed download") { shadowOf(activity).peekNextStartedService() != null }
            // Granting everything resumes the pending download with the same file code.
            assertEquals("perm1", shadowOf(activity).nextStartedService.getStringExtra("file_code"))

            // Video access granted and notifications declined: the download still goes ahead.
            shadowOf(app).denyPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
            activity.binding.downloadButton.performClick()
            answer(activity) { it != android.Manifest.permission.POST_NOTIFICATIONS }
            waitUntil(what = "the resumed download") { shadowOf(activity).peekNextStartedService() != null }
            // The pending code is cleared even though one permission was declined.
            assertNull(activity.pendingFileCode)
            assertEquals("com.quamero.app.DOWNLOAD_COMPLETE", runService(shadowOf(activity).nextStartedService).action)
            assertArrayEquals(sample, File(dir, "perm1.mp4").readBytes())
        }
    }
}
