/*
 * Runs SettingsActivity against the servers from freshServers and the app_settings preferences. It
 * covers validating, refusing and clearing the Bravero and Drararen credentials, switching
 * language through a restart, saving the fullscreen orientation, the folder check that moves
 * finished downloads into Downloads/QuameRo, and inset handling. Screens come from open, which
 * runs setup(); a use block ends the screen, and later assertions read what it saved or open a new
 * screen to see it shown. Server answers are awaited by polling until the validate button is
 * enabled again.
 */
package com.quamero.app

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.drararen.model.DownloadProgress
import data.PreferencesManager
import download.DownloadTracker
import java.io.File
import model.DownloadStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * These are getters, so each use reads the application Robolectric created for the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    private fun open(intent: Intent? = null) = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Presses "Yes" in the confirm dialog just shown. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work the Yes button posted before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun braveroKeyValidatesAgainstStandInThenClears() {
        val servers = freshServers()
        servers.bravero.addAccount("brv-key", "me@bravero.example", balance = "12.50")
        servers.bravero.addFile("brv-key", "abc123", "Clip")
        // A cached file list and a loaded flag under bravero_ keys, so the final check shows that
        // clearing removes them as well.
        prefs.edit().putString("bravero_files_cache", "[]").putBoolean("bravero_files_loaded_0", true).apply()
        open().use { c ->
            val b = c.get().binding
            // Surrounding spaces are trimmed: the next screen shows brv-key.
            b.etBraveroApiKey.setText(" brv-key ")
            b.checkStatusButton.performClick()
            // The button is disabled while the request runs, and its re-enabling is the sign that
            // the answer arrived.
            assertFalse(b.checkStatusButton.isEnabled)
            waitUntil(what = "the Bravero answer") { b.checkStatusButton.isEnabled }
            assertEquals("Valid API key", toast())
        }
        // Saved with what the stand-in computed (storage used = its file's size), shown on the next start.
        assertEquals("me@bravero.example", prefs.getString("bravero_account_email", null))
        // The expected value is the byte length of sample.mp4, stored as a string.
        assertEquals(File("stubs/server/sample.mp4").length().toString(), prefs.getString("bravero_account_storage_used", null))
        open().use { c ->
            val b = c.get().binding
            assertEquals("brv-key", b.etBraveroApiKey.text.toString())
            assertEquals("Connected", b.braveroStatusText.text.toString())
            assertEquals(View.VISIBLE, b.braveroAccountCard.visibility)
            assertEquals("Email: me@bravero.example", b.braveroEmailText.text.toString())
            assertEquals("Balance: 12.50", b.braveroBalanceText.text.toString())
            // While connected the registration button is hidden; after clearing it shows and opens
            // the browser.
            assertEquals(View.GONE, b.braveroActionButton.visibility)
            // actionButton1 asks to clear the Bravero key, and confirm() answers Yes.
            b.actionButton1.performClick()
            confirm()
            assertEquals("Bravero API key cleared", toast())
            assertEquals("", b.etBraveroApiKey.text.toString())
            assertEquals("Not set", b.braveroStatusText.text.toString())
            assertEquals(View.GONE, b.braveroAccountCard.visibility)
            // The registration link opens the browser.
            b.braveroActionButton.performClick()
            assertEquals(Intent.ACTION_VIEW, shadowOf(c.get()).nextStartedActivity.action)
        }
        // No bravero_ preference is left, including the account, the cache and the loaded flag.
        assertTrue(prefs.all.keys.none { it.startsWith("bravero_") })
    }

    @Test
    fun drararenLoginAndKeyValidateAgainstStandInThenClear() {
        val servers = freshServers()
        servers.drararen.addAccount("drr-user", "drr-key", "me@drararen.example", "2024-01-02 03:04:05")
        // Cache entries under drararen_ keys, which clearing must remove, as checked at the end.
        prefs.edit().putString("drararen_files_cache_0", "[]").putBoolean("drararen_files_loaded_0", true).apply()
        open().use { c ->
            val b = c.get().binding
            b.etDrararenApiLogin.setText("drr-user")
            b.etDrararenApiKey.setText("drr-key")
            b.btnValidateDrararen.performClick()
            waitUntil(what = "the Drararen answer") { b.btnValidateDrararen.isEnabled }
            assertEquals("API credentials validated", toast())
        }
        // Validation saves the key once the answer is accepted.
        assertEquals("drr-key", prefs.getString("drararen_api_key", null))
        open().use { c ->
            val b = c.get().binding
            assertEquals("Connected", b.drararenStatusText.text.toString())
            assertEquals("Email: me@drararen.example", b.drararenEmailText.text.toString())
            assertEquals("Member since: 2024-01-02 03:04:05", b.drararenSignupText.text.toString())
            // actionButton5 asks to clear the Drararen credentials.
            b.actionButton5.performClick()
            confirm()
            assertEquals("Drararen credentials cleared", toast())
            assertEquals("", b.etDrararenApiLogin.text.toString())
            assertEquals("Not set", b.drararenStatusText.text.toString())
            assertEquals(View.GONE, b.drararenAccountCard.visibility)
        }
        assertTrue(prefs.all.keys.none { it.startsWith("drararen_") })
    }

    @Test
    fun emptyFieldsAndWrongCredentialsAreRefused() {
        val servers = freshServers()
        servers.drararen.addAccount("drr-user", "drr-key", "me@drararen.example")
        open().use { c ->
            val b = c.get().binding
            // A key of spaces counts as empty: the refusal is immediate and the button is not
            // disabled.
            b.etBraveroApiKey.setText("   ")
            b.checkStatusButton.performClick()
            assertEquals("Please enter your API credentials", toast())
            assertTrue(b.checkStatusButton.isEnabled)
            b.etBraveroApiKey.setText("wrong-key")
            b.checkStatusButton.performClick()
            waitUntil(what = "the Bravero answer") { b.checkStatusButton.isEnabled }
            // A wrong key leaves the status in error with the account card hidden.
            assertEquals("Error: Invalid key", toast())
            assertEquals("Not connected (error)", b.braveroStatusText.text.toString())
            assertEquals(View.GONE, b.braveroAccountCard.visibility)

            b.etDrararenApiLogin.setText("drr-user")
            // A login without a key is refused before any request.
            b.btnValidateDrararen.performClick()
            assertEquals("Please enter both the login and the API key", toast())
            // The login field still holds drr-user, so this tries the pair with a wrong key.
            b.etDrararenApiKey.setText("wrong-key")
            b.btnValidateDrararen.performClick()
            waitUntil(what = "the Drararen answer") { b.btnValidateDrararen.isEnabled }
            assertEquals("Validation failed: Invalid login/key", toast())
            assertEquals("Not connected (error)", b.drararenStatusText.text.toString())
        }
        // Neither failed validation stored a key.
        assertNull(prefs.getString("bravero_api_key", null))
        assertNull(prefs.getString("drararen_api_key", null))
    }

    @Test
    fun languageSwitchAppliesAfterRestart() {
        freshServers()
        open().use { c ->
            val a = c.get()
            // With no saved choice, English is selected under the default locale.
            assertTrue(a.binding.englishRadio.isChecked)
            assertEquals("Check folder", a.binding.actionButton3.text.toString())
            // Choosing Indonesian finishes this screen and starts it again; the restart intent is
            // handed to open so the new screen is built from it.
            a.binding.indonesianRadio.performClick()
            assertTrue(a.isFinishing)
            val restart = shadowOf(a).nextStartedActivity
            assertEquals(SettingsActivity::class.java.name, restart.component?.className)
            open(restart).use { r ->
                val b = r.get().binding
                assertTrue(b.indonesianRadio.isChecked)
                assertEquals("Periksa folder", b.actionButton3.text.toString())
                // The action bar title and the notes are translated too, not only the buttons.
                assertEquals("Pengaturan", r.get().supportActionBar?.title)
                assertTrue(b.notesText.text.startsWith("• Unduhan disimpan"))
            }
        }
        Robolectric.buildActivity(MainActivity::class.java).setup().use {
            // Other screens read the same saved language, so their strings resolve in Indonesian
            // as well.
            assertEquals("Pengaturan", it.get().getString(R.string.settings_title))
            // The main screen's settings button opens this screen.
            it.get().binding.drararenButton.performClick()
            assertEquals(SettingsActivity::class.java.name, shadowOf(it.get()).nextStartedActivity.component?.className)
        }
        Robolectric.buildActivity(MyFilesActivity::class.java).setup().use {
            assertEquals("Pengaturan", it.get().getString(R.string.settings_title))
        }
    }

    @Test
    @Config(qualifiers = "in")
    fun indonesianDeviceLanguageIsShownWhenNoneWasChosen() {
        open().use { c ->
            assertTrue(c.get().binding.indonesianRadio.isChecked)
            assertEquals("Periksa folder", c.get().binding.actionButton3.text.toString())
        }
    }

    @Test
    fun fullscreenChoiceIsSavedForThePlayer() {
        open().use { c ->
            val b = c.get().binding
            // Portrait is the default when nothing is saved.
            assertTrue(b.radioFullscreenPortrait.isChecked)
            b.radioFullscreenLandscape.performClick()
        }
        // The choice is stored as landscape under fullscreen_mode in PreferencesManager's
        // preferences.
        assertEquals("landscape", PreferencesManager(app).sharedPreferences.getString("fullscreen_mode", null))
        open().use { assertTrue(it.get().binding.radioFullscreenLandscape.isChecked) }
    }

    @Test
    fun folderCheckMovesStrayDownloadAndScreenIsLaidOut() {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Deleted so that the folder starts missing and the path text and moves come only from
        // this run.
        val target = File(downloads, "QuameRo").apply { deleteRecursively() }
        // A finished download that the tracker records outside Downloads/QuameRo (and none from other tests).
        DownloadTracker.instance.finishedTasks.clear()
        val stray = File(downloads, "Other/old.mp4").apply { parentFile!!.mkdirs(); writeText("video") }
        DownloadTracker.instance.add(DownloadProgress("old_1", "old.mp4", "https://drararen.com/v/old", stray.absolutePath, 0L, 5L, DownloadStatus.PENDING, 0, 0L))
        // Marking old_1 completed at the stray path makes it a finished task outside the target
        // folder.
        DownloadTracker.instance.markCompleted("old_1", stray.absolutePath)
        open().use { c ->
            val a = c.get()
            val b = a.binding
            assertEquals(target.absolutePath, b.downloadPathText.text.toString())
            // The notes hold exactly five bullet lines.
            assertEquals(5, b.notesText.text.lines().count { it.startsWith("• ") })
            assertEquals("QuameRo", b.appNameText.text.toString())
            assertTrue(b.versionText.text.startsWith("Version "))
            b.actionButton3.performClick()
            waitUntil(what = "the folder check") { toast() != null }
            // The message counts the moved downloads and names the target folder.
            assertEquals("1 downloads moved to ${target.absolutePath}", toast())
            assertEquals("video", File(target, "old.mp4").readText())
            assertFalse(stray.exists())
            // The tracker's record now points at the moved file.
            assertEquals(File(target, "old.mp4").absolutePath, DownloadTracker.instance.finishedTasks.last().filePath)

            // Insets: the top goes to the app bar, the bottom (plus 8 dp) to the banner's margin.
            val insets = WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 40, 0, 30)).build()
            // Dispatching on the root lets the screen's inset handling apply top 40 and bottom 30.
            ViewCompat.dispatchApplyWindowInsets(b.root, insets)
            assertEquals(40, b.appBar.paddingTop)
            val density = a.resources.displayMetrics.density
            // The 8 dp are converted with the display density and truncated; at density 1.0 the
            // margin is 30 + 8 = 38.
            assertEquals(30 + (8 * density).toInt(), (b.fab.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        }
    }
}
