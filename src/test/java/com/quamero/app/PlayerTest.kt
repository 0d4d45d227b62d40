/*
 * Drives FullscreenVideoActivity, and the MainActivity play button that opens it, against the
 * servers from freshServers(). The tests check which stream URI the player loads, how a failing
 * stream is extracted again and where retries stop, local-file playback, and orientation and
 * system bars. Activities are built through onCard and player, whose use blocks close the
 * controller once the check returns. Conditions are polled with waitFor, which advances the main
 * looper 250 ms per poll so delayed work comes due.
 */
package com.quamero.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.media3.common.Player
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    /** Like waitUntil, but lets the app's delayed retries come due. */
    private fun waitFor(what: String, condition: () -> Boolean) =
        waitUntil(30_000, what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); condition() }

    /**
     * Null when the player has no current item or the item has no local configuration; callers
     * that need the text use !!.
     */
    private fun mediaUri(activity: FullscreenVideoActivity) = activity.player.currentMediaItem?.localConfiguration?.uri?.toString()

    /**
     * STATE_READY is reached only once the media has opened and buffered, so a stream or file that
     * cannot be read never satisfies this wait.
     */
    private fun waitForPlayback(activity: FullscreenVideoActivity) =
        waitFor("playback") { activity.player.playbackState == Player.STATE_READY }

    private fun toasted(text: String) = ShadowToast.getTextOfLatestToast() == text

    /** The player intent MainActivity started since the last call, skipping others (the permission request). */
    private fun startedPlayer(main: MainActivity): Intent? =
        generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == FullscreenVideoActivity::class.java.name }

    /** Analyzes [link] on the main screen and runs [check] once its card shows. */
    private fun onCard(link: String, check: (MainActivity) -> Unit) =
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = controller.get()
            main.binding.urlEditText.setText(link)
            main.binding.analyzeButton.performClick()
            // The card turning VISIBLE marks the end of analysis; check then runs while the
            // controller is still open, and use closes it afterwards.
            waitFor("the card of $link") { main.binding.videoCard.visibility == View.VISIBLE }
            check(main)
        }

    private fun player(intent: Intent, check: (FullscreenVideoActivity) -> Unit) =
        Robolectric.buildActivity(FullscreenVideoActivity::class.java, intent).setup().use { check(it.get()) }

    private fun stream(url: String, code: String, base: String) =
        Intent().putExtra("extra_video_url", url).putExtra("extra_file_code", code).putExtra("extra_base_url", base)

    private fun localFile(path: String) = Intent().putExtra("extra_file_path", path).putExtra("extra_file_code", "drr123")

    @Test
    fun playButtonOpensThePlayerOnTheStreamUrl() {
        val servers = freshServers()
        servers.drararen.addVideo("drr123", "Demo.mp4")
        servers.bravero.addVideo("brv123", "Bravero demo")
        // Each triple is a link, the base URL expected in extra_base_url, and the path the stream
        // URL must start with after that base; the expected file code is the link's last path
        // segment, drr123 or brv123.
        for ((link, base, path) in listOf(
            Triple("https://drararen.com/v/drr123", "https://drararen.com", "/get_video?id=drr123&"),
            Triple("https://bravero.com/d/brv123", "https://bravero.com", "/stream/brv123/"),
        )) onCard(link) { main ->
            main.binding.playButton.performClick()
            var intent: Intent? = null
            // intent is captured inside the condition because startedPlayer consumes the queue, so
            // calling it again after the wait would return null.
            waitFor("the player") { intent = startedPlayer(main); intent != null }
            val url = intent!!.getStringExtra("extra_video_url")!!
            assertTrue(url, url.startsWith(base + path))
            assertEquals(base, intent!!.getStringExtra("extra_base_url"))
            assertEquals(link.substringAfterLast('/'), intent!!.getStringExtra("extra_file_code"))
            assertTrue(main.binding.playButton.isEnabled)
            // The player gets the exact intent MainActivity built, so the media it loads must be
            // that URL unchanged.
            player(intent!!) { activity ->
                assertEquals(url, mediaUri(activity))
                waitForPlayback(activity)
            }
        }
    }

    @Test
    fun extractionRetriesStopAtTheLimit() {
        val servers = freshServers()
        servers.drararen.addVideo("drr123", "Demo.mp4")
        onCard("https://drararen.com/v/drr123") { main ->
            servers.drararen.clear()
            main.binding.playButton.performClick()
            waitFor("the retry limit") { toasted(main.getString(R.string.bravero_retry_limit)) }
            // The retry toast with arguments 5 and 5 must have been shown before the limit toast,
            // so attempts ran up to that count.
            assertTrue(ShadowToast.showedToast(main.getString(R.string.download_retrying, 5, 5)))
            assertTrue(main.binding.playButton.isEnabled)
            assertNull(startedPlayer(main))
            // Each click gets a fresh set of attempts.
            servers.drararen.addVideo("drr123", "Demo.mp4")
            main.binding.playButton.performClick()
            waitFor("the player") { startedPlayer(main) != null }
        }
        // The player re-extracts a failing stream at most maxRetries times, then gives up.
        val stale = "https://drararen.com/get_video?id=gone&token=old"
        // No video gone exists on the servers, so every extraction the player tries fails and the
        // stale URL stays loaded.
        player(stream(stale, "gone", "https://drararen.com")) { activity ->
            waitFor("the player's retry limit") { toasted(activity.getString(R.string.error_max_retries_reached)) }
            assertEquals(activity.maxRetries, activity.retryCount)
            assertEquals(stale, mediaUri(activity))
        }
    }

    @Test
    fun playerErrorExtractsTheStreamAgain() {
        val servers = freshServers()
        servers.drararen.addVideo("drr123", "Demo.mp4")
        servers.bravero.addVideo("brv123", "Bravero demo")
        // Streams whose token the stand-in refuses: Drararen is re-extracted by file code, Bravero from its page.
        for ((base, code, path) in listOf(
            Triple("https://drararen.com", "drr123", "/get_video?id=drr123&"),
            Triple("https://bravero.com", "brv123", "/stream/brv123/"),
        )) {
            // The stale URL already has the expected prefix, so the wait checks that the URI
            // changed and the next line that the new one keeps that prefix.
            val stale = "$base${path}token=old"
            player(stream(stale, code, base)) { activity ->
                waitFor("a new stream") { mediaUri(activity) != stale }
                assertTrue(mediaUri(activity)!!.startsWith(base + path))
                waitForPlayback(activity)
            }
        }
    }

    @Test
    fun playsALocalFileAndOnlyReportsItsErrors() {
        // The path is relative to the working directory; absoluteFile makes Uri.fromFile give the
        // full path the player must load.
        val file = File("stubs/server/sample.mp4").absoluteFile
        player(localFile(file.path)) { activity ->
            assertTrue(activity.isLocal)
            assertEquals(Uri.fromFile(file).toString(), mediaUri(activity))
            waitForPlayback(activity)
        }
        player(localFile(file.path + ".missing")) { activity ->
            waitFor("the error toast") { ShadowToast.getTextOfLatestToast()?.startsWith("Error playing video") == true }
            // Ten seconds of looper time let any delayed retry run; retryCount staying 0 shows a
            // local file is not retried.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertEquals(0, activity.retryCount)
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error playing video"))
        }
    }

    @Test
    fun playerKeepsFullscreenInTheSavedOrientation() {
        val file = localFile(File("stubs/server/sample.mp4").absolutePath)
        player(file) { assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, it.requestedOrientation) }
        Robolectric.buildActivity(SettingsActivity::class.java).setup().use { it.get().binding.radioFullscreenLandscape.performClick() }
        player(file) { activity ->
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
            val decor = activity.window.decorView
            assertEquals(FullscreenVideoActivity.defaultFlag, decor.systemUiVisibility)
            // The bars come back on a touch and are hidden again shortly after.
            decor.systemUiVisibility = 0
            decor.dispatchSystemUiVisibilityChanged(0)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            assertEquals(FullscreenVideoActivity.defaultFlag, decor.systemUiVisibility)
            activity.findViewById<View>(androidx.media3.ui.R.id.exo_fullscreen).performClick()
            assertTrue(activity.isFinishing)
        }
    }
}
