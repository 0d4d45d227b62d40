/*
 * Drives MyFilesActivity's three pages: Bravero files, Drararen files and local downloads. Each
 * page is held in a pager and found by its fragment tag "f0" to "f2". RecyclerView binds its rows
 * only during layout, so the helpers measure and lay out the window before reading rows. rows()
 * therefore counts only rows bound on screen. Each test seeds accounts, files and the
 * "app_settings" preferences before opening the screen, then checks rows, toasts, started
 * activities and services, and saved files. Downloads started from a list run through
 * DownloadRunner.
 */
package com.quamero.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.files.BraveroFilesFragment
import app.files.DownloadsFragment
import app.files.DrararenFilesFragment
import com.google.android.material.appbar.MaterialToolbar
import data.PreferencesManager
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServers

@RunWith(RobolectricTestRunner::class)
class MyFilesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    private fun layout(a: Activity) {
        // Measures and lays out the whole window at exactly 1080 by 1920 pixels, so lists create
        // and bind their visible rows.
        val spec = { px: Int -> MeasureSpec.makeMeasureSpec(px, MeasureSpec.EXACTLY) }
        a.window.decorView.apply { measure(spec(1080), spec(1920)); layout(0, 0, 1080, 1920) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> MyFilesActivity.page(i: Int): T {
        // Switches pages without animation, then lays out on each poll until the fragment tagged
        // "f" plus the index has a view.
        binding.pager.setCurrentItem(i, false)
        waitUntil(what = "page $i") { layout(this); supportFragmentManager.findFragmentByTag("f$i")?.view != null }
        return supportFragmentManager.findFragmentByTag("f$i") as T
    }

    private fun Fragment.list(): RecyclerView = requireView().findViewById(R.id.recycler_view)
    private fun Fragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Reads each bound row's text from whichever of folder_name, download_title or video_title it
     * holds, so one helper covers all three pages. A row with none of them throws.
     */
    private fun Fragment.rows(): List<String> = list().let { rv ->
        layout(requireActivity())
        (0 until rv.childCount).map { i -> listOf(R.id.folder_name, R.id.download_title, R.id.video_title).firstNotNullOf { rv.getChildAt(i).findViewById<TextView>(it) }.text.toString() }
    }
    private fun Fragment.row(i: Int): View {
        // Scrolls to position i and lays out again so its holder exists; the !! fails if the row
        // is still not bound.
        list().scrollToPosition(i); layout(requireActivity()); return list().findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun Fragment.click(i: Int, button: Int) = row(i).findViewById<View>(button).performClick()
    private fun myFiles() = Robolectric.buildActivity(MyFilesActivity::class.java).setup()
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private val sample = File("stubs/server/sample.mp4").readBytes()

    @Test
    fun myFilesButtonOpensTabsAndAsksForMissingCredentials() {
        freshServers()
        // A key or a login that was never validated counts as missing.
        prefs.edit().putString("bravero_api_key", "k").putString("drararen_api_login", "l").putString("drararen_api_key", "k").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The braveroButton opens MyFilesActivity; the test replays that intent to build the
        // screen.
        main.binding.braveroButton.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MyFilesActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(MyFilesActivity::class.java, intent).setup().use { c ->
            val a = c.get()
            assertEquals(listOf("Bravero Files", "Drararen Files", "Downloads"), (0..2).map { a.binding.tabs.getTabAt(it)!!.text.toString() })
            val drararen = a.page<DrararenFilesFragment>(1)
            // The Drararen page shows its login layout, and its button opens Settings.
            assertTrue(drararen.shown(R.id.login_layout))
            drararen.requireView().findViewById<View>(R.id.login_button).performClick()
            assertEquals(SettingsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            assertTrue(a.page<DownloadsFragment>(2).shown(R.id.empty_layout))
            val bravero = a.page<BraveroFilesFragment>(0)
            // With no validated key the Bravero page shows its empty state, and its retry button
            // finishes the activity.
            assertTrue(bravero.shown(R.id.empty_state))
            bravero.requireView().findViewById<View>(R.id.retry_button).performClick()
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun braveroFilesPageSearchRefreshCacheAndActions() {
        val servers = freshServers()
        servers.bravero.addAccount("bk", "b@x")
        // 54 clips plus Holiday make 55 files, more than the 50 rows of the first page.
        for (i in 1..54) servers.bravero.addFile("bk", "c$i", "Clip $i")
        servers.bravero.addFile("bk", "hol", "Holiday")
        prefs.edit().putString("bravero_api_key", "bk").putBoolean("bravero_api_validated", true).commit()
        val count = { f: Fragment -> f.list().adapter!!.itemCount }
        val downloads = DownloadRunner()
        myFiles().use { c ->
            val f = c.get().page<BraveroFilesFragment>(0)
            waitUntil(what = "page 1") { count(f) == 50 }
            // Holiday was added last and is listed first.
            assertEquals("Holiday", f.rows().first())
            // The toolbar's Refresh fetches the list again: a file added since shows.
            servers.bravero.addFile("bk", "fresh", "Fresh")
            f.requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_refresh, 0)
            waitUntil(what = "refresh") { f.rows().first() == "Fresh" }
            val search = f.requireView().findViewById<EditText>(R.id.search_input)
            search.setText("holi")
            // The looper moves on 600 ms before the search result is expected; only the Holiday
            // row matches "holi".
            idleFor(600)
            waitUntil(what = "search") { count(f) == 1 }
            search.setText("")
            // Clearing the search restores the 50 rows at once, with no wait.
            assertEquals(50, count(f))
            // The silent refresh still runs after a search, once the cache is stale.
            servers.bravero.addFile("bk", "new", "Newest")
            // A zero cache timestamp makes the cached list stale.
            prefs.edit().putLong("bravero_files_cache_timestamp", 0L).commit()
            // Moving the clock on 30 000 ms lets the silent refresh run.
            idleFor(30_000)
            waitUntil(what = "refresh") { f.row(0).findViewById<TextView>(R.id.video_title).text == "Newest" }
            // Binding row 49, the last on the first page, loads page 2: 54 clips plus Holiday,
            // Fresh and Newest make 57.
            f.row(49)
            waitUntil(what = "page 2") { count(f) == 57 }

            f.click(0, R.id.first_b)
            waitUntil(what = "player") { shadowOf(c.get()).peekNextStartedActivity() != null }
            // first_b opens the player with the file's /e/ link.
            assertEquals("https://bravero.com/e/new", shadowOf(c.get()).nextStartedActivity.getStringExtra("extra_video_url"))
            repeat(5) { f.click(0, R.id.first_b) }
            // Five more presses reach the limit, shown by the browser_max_actions toast.
            assertEquals(c.get().getString(R.string.browser_max_actions), ShadowToast.getTextOfLatestToast())
            f.click(0, R.id.second_b)
            waitUntil(what = "download") { shadowOf(app).peekNextStartedService() != null }
            // The download gets the stream the scraper resolves, not the listing's page link.
            assertEquals("com.quamero.app.DOWNLOAD_COMPLETE", downloads.run(shadowOf(app).nextStartedService).action)
            // The file is saved under the listing title with .mp4 after it.
            assertArrayEquals(sample, File(downloads.dir, "Newest.mp4").readBytes())
            f.click(0, R.id.third_b)
            val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            // third_b copies the same /e/ link to the clipboard.
            assertEquals("https://bravero.com/e/new", clip.getItemAt(0).text.toString())
        }
        // Next open: the cached list shows at once with the API down; a failed search takes the loader away.
        StubServers.setHostDown("doodapi.co")
        myFiles().use { c ->
            val f = c.get().page<BraveroFilesFragment>(0)
            // All 57 rows come from the cache while the API host is down.
            assertEquals(57, count(f))
            ShadowToast.reset()
            f.requireView().findViewById<EditText>(R.id.search_input).apply { setText("x"); idleFor(600) }
            // The failed search shows a toast and ends fetching.
            waitUntil(what = "failed search") { ShadowToast.shownToastCount() > 0 && !f.fetching }
            assertFalse(f.shown(R.id.loading_layout))
            f.requireView().findViewById<EditText>(R.id.search_input).setText("")
            StubServers.setHostDown("doodapi.co", false)
            // Paging restarts at page 1 over the restored list and adds no row twice.
            f.row(56)
            assertTrue(f.fetching)
            waitUntil(what = "page 2 of the cache") { !f.fetching }
            // Once the fetch ends the count is still 57, with no row duplicated.
            assertEquals(57, count(f))
        }
    }

    @Test
    fun drararenFoldersEnterBackAndRename() {
        val servers = freshServers()
        servers.drararen.addAccount("dl", "dk", "d@x")
        val movies = servers.drararen.addFolder("dl", "Movies")
        servers.drararen.addFile("dl", "r1", "root.mp4")
        // movies.id puts inner.mp4 in the folder, while root.mp4 has no folder.
        servers.drararen.addFile("dl", "m1", "inner.mp4", movies.id)
        prefs.edit().putString("drararen_api_login", "dl").putString("drararen_api_key", "dk").putBoolean("drararen_api_validated", true).commit()
        myFiles().use { c ->
            val f = c.get().page<DrararenFilesFragment>(1)
            waitUntil(what = "root") { f.rows() == listOf("Movies", "root.mp4") }
            val toolbar = f.requireView().findViewById<MaterialToolbar>(R.id.toolbar)
            f.row(0).performClick()
            // Tapping a folder row sets the toolbar title to the folder name and lists its files.
            assertEquals("Movies", toolbar.title.toString())
            waitUntil(what = "folder") { f.rows() == listOf("inner.mp4") }
            // Each folder's list is cached under a key ending in the folder id.
            assertTrue(prefs.contains("drararen_files_cache_${movies.id}"))
            // The first ImageButton child of the toolbar is pressed to go back to the root.
            val back = { (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick() }
            back()
            assertEquals("Drararen Files", toolbar.title.toString())
            waitUntil(what = "root again") { f.rows() == listOf("Movies", "root.mp4") }
            // Back pressed while the folder still loads: the root is listed, not the folder's rows.
            f.row(0).performClick()
            back()
            // Two entries are the root's two, not the folder's one.
            waitUntil(what = "root after a quick back") { f.files.size == 2 }
            assertEquals(listOf("Movies", "root.mp4"), f.rows())

            // third_b on a file row opens a rename dialog.
            f.click(1, R.id.third_b)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The new name goes into the first EditText found in the dialog.
            findEdit(dialog.window!!.decorView)!!.setText("renamed.mp4")
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil(what = "rename") { f.rows() == listOf("Movies", "renamed.mp4") }
            // The server's copy of r1 now carries the new name.
            assertEquals("renamed.mp4", servers.drararen.video("r1")!!.name)
            servers.drararen.addFile("dl", "r2", "later.mp4")
            // Moving the clock on 10 000 ms lets the periodic refresh pick up a file added on the
            // server.
            idleFor(10_000)
            waitUntil(what = "periodic refresh") { "later.mp4" in f.rows() }
        }
    }

    @Test
    fun drararenDownloadSavesTheVideoAndRetriesEndAtTheLimit() {
        val servers = freshServers()
        servers.drararen.addAccount("dl", "dk", "d@x")
        servers.drararen.addFile("dl", "t1", "Trail run.mp4")
        prefs.edit().putString("drararen_api_login", "dl").putString("drararen_api_key", "dk").putBoolean("drararen_api_validated", true).commit()
        val downloads = DownloadRunner()
        myFiles().use { c ->
            val f = c.get().page<DrararenFilesFragment>(1)
            waitUntil(what = "root") { f.rows() == listOf("Trail run.mp4") }
            f.click(0, R.id.first_b)
            waitUntil(what = "download") { shadowOf(app).peekNextStartedService() != null }
            assertEquals("com.quamero.app.DOWNLOAD_COMPLETE", downloads.run(shadowOf(app).nextStartedService).action)
            // Only one saved file and its bytes are checked, not its name.
            assertArrayEquals(sample, downloads.dir.listFiles()!!.single().readBytes())

            // A key that no longer works: each failure is retried, and the attempts end at the limit.
            prefs.edit().putString("drararen_api_key", "wrong").commit()
            f.click(0, R.id.first_b)
            val limit = c.get().getString(R.string.code_action_empty)
            // Each poll moves the clock on 2 000 ms.
            waitUntil(what = "the retry limit") { idleFor(2_000); ShadowToast.getTextOfLatestToast() == limit }
            // The attempts count up to 5 of 5, and the code_action_empty toast follows.
            assertTrue(ShadowToast.showedToast(c.get().getString(R.string.retry_attempt, 5, 5)))
            assertNull(shadowOf(app).peekNextStartedService())
        }
    }

    /**
     * Searches depth first for the first EditText under v, children in index order; returns null
     * when there is none.
     */
    private fun findEdit(v: View): EditText? = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun downloadsPlayCancelDelete() {
        freshServers()
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "QuameRo").apply { mkdirs() }
        val video = File(dir, "abc.mp4").apply { writeBytes(ByteArray(10)) }
        // Only abc.mp4 is listed, so notes.txt is left out.
        File(dir, "notes.txt").writeText("x")
        val storage = PreferencesManager(app).sharedPreferences
        // The thumbnail is kept under thumbnail_ plus the file's base name; deleting the file must
        // remove it.
        storage.edit().putString("thumbnail_abc", "https://bravero.com/thumb/abc.png").commit()
        myFiles().use { c ->
            val a = c.get()
            val f = a.page<DownloadsFragment>(2)
            assertEquals(listOf("abc.mp4"), f.rows())
            // A progress broadcast for a code with no saved file adds an in-progress row above the
            // saved file.
            LocalBroadcastManager.getInstance(a).sendBroadcast(Intent("com.quamero.app.DOWNLOAD_PROGRESS")
                .putExtra("file_code", "xyz").putExtra("progress", 40).putExtra("downloaded_bytes", 400L).putExtra("total_bytes", 1000L))
            waitUntil(what = "progress") { f.rows() == listOf("xyz", "abc.mp4") }
            // The bar shows 40, the broadcast's progress value.
            assertEquals(40, f.row(0).findViewById<ProgressBar>(R.id.download_progress).progress)

            f.click(0, R.id.cancel_button)
            val cancel = shadowOf(app).nextStartedService
            // Cancel starts the service with CANCEL_DOWNLOAD and the row's file code.
            assertEquals("com.quamero.app.CANCEL_DOWNLOAD" to "xyz", cancel.action to cancel.getStringExtra("file_code"))
            f.click(1, R.id.play_button)
            // Play passes the file's absolute path to the started activity.
            assertEquals(video.absolutePath, shadowOf(a).nextStartedActivity.getStringExtra("extra_file_path"))
            f.click(1, R.id.delete_button)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Confirming the delete dialog removes the file, its row and its thumbnail entry.
            waitUntil(what = "delete") { f.rows() == listOf("xyz") }
            assertFalse(video.exists())
            assertNull(storage.getString("thumbnail_abc", null))
        }
    }
}
