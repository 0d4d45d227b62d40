/*
 * Covers the downloads screen, the interstitial ad screen, which activities log under the
 * ResumeHandler tag, and AppInitializer's ordering of androidx.startup initializers. The downloads
 * test uses real files in Downloads/QuameRo of Robolectric's storage, plus a progress broadcast
 * sent through LocalBroadcastManager. The interstitial test resolves an ad page from the
 * freshServers servers and ends playback by calling the player's own listener, found by
 * reflection. The initializer test reads the companion list created, which the nested Initializer
 * classes append to from create(), so it is cleared first.
 */
package com.quamero.app

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.Player
import androidx.startup.Initializer
import androidx.startup.StartupException
import org.robolectric.RuntimeEnvironment
import app.startup.AppInitializer
import app.ui.InterstitialPlayerListener
import data.PreferencesManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ScreensAndStartupTest {

    @Test
    fun downloadsScreenListsPlaysCancelsAndDeletes() {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "QuameRo").apply { mkdirs() }
        val file = File(dir, "abc123.mp4").apply { writeBytes(ByteArray(2048)) }
        // A non-video file in the same folder; the wait for exactly one row shows it is left out.
        File(dir, "notes.txt").writeText("not a video")
        Robolectric.buildActivity(DownloadsActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val list = activity.binding.recyclerView
            waitUntil(what = "the file row") { list.childCount == 1 }
            assertEquals(View.GONE, activity.binding.emptyLayout.visibility)
            assertTrue(screenText(list).toString(), screenText(list).any { it.endsWith("abc123.mp4") })

            list.getChildAt(0).findViewById<View>(R.id.play_button).performClick()
            val play = shadowOf(activity).nextStartedActivity
            assertEquals(FullscreenVideoActivity::class.java.name, play.component?.className)
            assertEquals(file.absolutePath, play.getStringExtra("extra_file_path"))
            // The file code passed to the player is the file name without .mp4.
            assertEquals("abc123", play.getStringExtra("extra_file_code"))

            // A running download (as the service broadcasts it) is listed first and can be cancelled.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                Intent("com.quamero.app.DOWNLOAD_PROGRESS").putExtra("file_code", "run1").putExtra("progress", 40)
            )
            // The progress broadcast adds a second row at index 0, so the file row moves to index
            // 1.
            waitUntil(what = "the running download") { list.childCount == 2 }
            list.getChildAt(0).findViewById<View>(R.id.cancel_button).performClick()
            // Cancelling starts a service, not an activity, with the CANCEL_DOWNLOAD action and
            // the running file code.
            val cancel = shadowOf(activity).nextStartedService
            assertEquals("com.quamero.app.CANCEL_DOWNLOAD", cancel.action)
            assertEquals("run1", cancel.getStringExtra("file_code"))

            val prefs = PreferencesManager(activity).sharedPreferences
            // A stored thumbnail for abc123 lets the test check that deleting the file also
            // removes that preference.
            prefs.edit().putString("thumbnail_abc123", "https://drararen.com/thumb/abc123.png").apply()
            list.getChildAt(1).findViewById<View>(R.id.delete_button).performClick()
            assertTrue("nothing is deleted before confirmation", file.exists())
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil(what = "the row removed") { list.childCount == 1 }
            assertFalse(file.exists())
            assertNull(prefs.getString("thumbnail_abc123", null))
            assertEquals(activity.getString(R.string.deleteSuccess), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun interstitialPlaysResolvedDrararenAdAndRunsCallbackAtEnd() {
        freshServers().drararen.addVideo("ad123", "House ad")
        var dismissed = 0
        CustomInterstitialActivity.onDismissCallback = { dismissed++ }
        val intent = Intent(RuntimeEnvironment.getApplication(), CustomInterstitialActivity::class.java)
            .putExtra(CustomInterstitialActivity.EXTRA_AD_URL, "https://drararen.com/v/ad123")
        Robolectric.buildActivity(CustomInterstitialActivity::class.java, intent).setup().use { controller ->
            val activity = controller.get()
            val player = activity.player!!
            waitUntil(what = "the resolved ad") { player.currentMediaItem != null }
            val uri = player.currentMediaItem!!.localConfiguration!!.uri.toString()
            assertTrue(uri, uri.startsWith("https://drararen.com/get_video?id=ad123&"))
            assertEquals(View.GONE, activity.binding.progressBar.visibility)
            assertEquals(0, dismissed)

            // ExoPlayer reports the end of playback to the player's listeners.
            val holders = ReflectionHelpers.getField<Iterable<Any>>(ReflectionHelpers.getField(player, "listeners"), "listeners")
            holders.map { ReflectionHelpers.getField<Player.Listener>(it, "listener") }
                .filterIsInstance<InterstitialPlayerListener>().single().onPlaybackStateChanged(Player.STATE_ENDED)
            assertTrue(activity.isFinishing)
            // After the end the activity is finishing, player is null and the callback has been
            // counted once.
            assertNull(activity.player)
            assertEquals(1, dismissed)
        }
    }

    @Test
    fun trackerReachesResumeHandlerOnlyForTheFourMainScreens() {
        freshServers()
        // Cleared so that log entries from earlier work in this process are not counted.
        ShadowLog.clear()
        listOf(
            MainActivity::class.java, FullscreenVideoActivity::class.java, MyFilesActivity::class.java,
            CustomInterstitialActivity::class.java, DownloadsActivity::class.java, SettingsActivity::class.java
        ).forEach { Robolectric.buildActivity(it).setup() }
        // The first word of each message is taken as the activity name, and entries come in setup
        // order.
        val resumed = ShadowLog.getLogsForTag("ResumeHandler").map { it.msg.substringBefore(' ') }
        // FullscreenVideoActivity and CustomInterstitialActivity must log nothing under the tag.
        assertEquals(listOf("MainActivity", "MyFilesActivity", "DownloadsActivity", "SettingsActivity"), resumed)
    }

    @Test
    fun appInitializerRunsDependenciesFirstOnceAndRejectsCyclesAndMissingClasses() {
        created.clear()
        val context = RuntimeEnvironment.getApplication()
        // Keys are initializer class names; only those whose value is androidx.startup are
        // expected to run, as with manifest meta-data.
        fun bundleOf(vararg names: Pair<String, String>) = Bundle().apply { names.forEach { putString(it.first, it.second) } }
        val initializer = AppInitializer(context)
        // Second is listed before First, yet created must read first then second, so a dependency
        // is created before the initializer that needs it; Unlisted never runs.
        val bundle = bundleOf(
            Second::class.java.name to "androidx.startup", First::class.java.name to "androidx.startup",
            Unlisted::class.java.name to "something.else"
        )
        initializer.discoverAndInitialize(bundle)
        // The second discovery must create nothing new.
        initializer.discoverAndInitialize(bundle)
        assertEquals(listOf("first", "second"), created)
        // initialize returns the already created result without calling create() again.
        assertEquals("second", initializer.initialize(Second::class.java, HashSet()))
        assertEquals(listOf("first", "second"), created)

        assertThrows(StartupException::class.java) {
            // CycleA and CycleB depend on each other, which must raise StartupException.
            AppInitializer(context).discoverAndInitialize(bundleOf(CycleA::class.java.name to "androidx.startup"))
        }
        assertThrows(StartupException::class.java) {
            // A class name that cannot be loaded raises StartupException too.
            AppInitializer(context).discoverAndInitialize(bundleOf("com.quamero.app.NoSuchInitializer" to "androidx.startup"))
        }
    }

    class First : Initializer<String> {
        override fun create(context: Context) = "first".also { created += it }
        override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
    }

    class Second : Initializer<String> {
        override fun create(context: Context) = "second".also { created += it }
        override fun dependencies(): List<Class<out Initializer<*>>> = listOf(First::class.java)
    }

    class Unlisted : Initializer<String> {
        override fun create(context: Context) = "unlisted".also { created += it }
        override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
    }

    class CycleA : Initializer<Unit> {
        override fun create(context: Context) = Unit
        override fun dependencies(): List<Class<out Initializer<*>>> = listOf(CycleB::class.java)
    }

    class CycleB : Initializer<Unit> {
        override fun create(context: Context) = Unit
        override fun dependencies(): List<Class<out Initializer<*>>> = listOf(CycleA::class.java)
    }

    companion object {
        /**
         * Shared by all the nested initializers and the test, and it outlives a single test, which
         * is why the test clears it.
         */
        val created = mutableListOf<String>()
    }
}
