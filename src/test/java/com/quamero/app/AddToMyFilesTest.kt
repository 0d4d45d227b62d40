/*
 * Drives MainActivity under Robolectric through the add-to-account flow. Each test saves
 * credentials in the "app_settings" preferences, builds the activity, and analyzes a link until
 * the video card and its add button show. It then presses the add button and checks the toast and
 * what the server account now holds. The analyze helper must run before add, because add presses
 * the button that analyze has made visible. Changing preferences after analysis tests what the
 * activity checks at click time, not at analysis time.
 */
package com.quamero.app

import android.content.Context
import android.view.View
import app.bravero.DrararenApiService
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddToMyFilesTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * freshServers() value and registers its own accounts and videos on it.
     */
    private val servers = freshServers()
    /**
     * This is a getter, so each use asks the application again for the same preferences file.
     * Edits made in the middle of a test are then in place before the next button press.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    @Before
    fun firstApiHost() {
        // DrararenApiService.currentHost is static and outlives a test; the fallback test leaves
        // it at apiHosts[1]. Resetting it here keeps the host order the same whichever test ran
        // first.
        DrararenApiService.currentHost = DrararenApiService.apiHosts[0]
    }

    /** Types [link], presses Analyze and waits for the video card with its add button. */
    private fun analyze(activity: MainActivity, link: String) {
        activity.binding.urlEditText.setText(link)
        activity.binding.analyzeButton.performClick()
        // Waiting for the analyze button to be enabled again, as well as for the card, means the
        // add button is never pressed while analysis is still marked as running.
        waitUntil(what = "the video card") { activity.binding.videoCard.visibility == View.VISIBLE && activity.binding.analyzeButton.isEnabled }
        assertEquals(View.VISIBLE, activity.binding.addToMyFilesButton.visibility)
    }

    /** Presses the add button, checks it is disabled while the call runs, and waits until it is back. */
    private fun add(activity: MainActivity): String {
        val button = activity.binding.addToMyFilesButton
        button.performClick()
        // The result arrives asynchronously, so right after the click the button must be disabled
        // and show the adding label. Waiting until it is enabled again marks the end of the call.
        assertFalse(button.isEnabled)
        assertEquals(activity.getString(R.string.label_adding), button.text.toString())
        waitUntil(what = "the add result") { button.isEnabled }
        assertEquals(activity.getString(R.string.add_to_my_files), button.text.toString())
        // The latest toast carries the outcome, which each test compares with the success string
        // or the formatted failure string.
        return ShadowToast.getTextOfLatestToast().toString()
    }

    @Test
    fun braveroLinkIsUploadedToTheAccount() {
        servers.bravero.addAccount("b-key", "me@bravero.example")
        servers.bravero.addVideo("brv777", "Bravero clip")
        // Both the key and the validated flag are saved; MainScreenTest shows the add button stays
        // hidden when the flag is missing.
        prefs.edit().putString("bravero_api_key", "b-key").putBoolean("bravero_api_validated", true).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // The link's own query reaches the API whole.
            analyze(activity, "https://bravero.com/d/brv777?ref=mail&t=30")
            assertEquals(activity.getString(R.string.remote_upload_success), add(activity))
            assertEquals(listOf("Bravero clip"), servers.bravero.files("b-key").map { it.title })
            // The account records each link exactly as sent, so this check shows the query
            // parameters were passed through and not stripped.
            assertEquals(listOf("https://bravero.com/d/brv777?ref=mail&t=30"), servers.bravero.account("b-key")!!.uploads)

            // The key no longer opens the account (it was changed on the host): the failure toast, nothing added.
            prefs.edit().putString("bravero_api_key", "old-key").commit()
            // The failure string is formatted with the server's error text, here "Invalid key".
            // The card from the first analysis is still shown, so no new analysis is needed.
            assertEquals(activity.getString(R.string.remote_upload_failed, "Invalid key"), add(activity))
            // The count stays at one because the refused call added nothing to the account of the
            // working key.
            assertEquals(1, servers.bravero.files("b-key").size)
        }
    }

    @Test
    fun drararenLinkIsUploadedFallingBackToTheNextApiHost() {
        servers.drararen.addAccount("d-login", "d-key", "me@drararen.example")
        servers.drararen.addVideo("drr777", "Drararen clip")
        prefs.edit().putString("drararen_api_login", "d-login").putString("drararen_api_key", "d-key")
            .putBoolean("drararen_api_validated", true).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            analyze(activity, "https://drararen.com/v/drr777")
            // The first host goes down only after analysis, so only the add call meets it and must
            // move on to apiHosts[1].
            servers.setHostDown(DrararenApiService.apiHosts[0])
            assertEquals(activity.getString(R.string.remote_upload_success), add(activity))
            // The expected file name is the title given to addVideo with .mp4 after it.
            assertEquals(listOf("Drararen clip.mp4"), servers.drararen.files("d-login").map { it.name })
            assertEquals(listOf("https://drararen.com/v/drr777"), servers.drararen.account("d-login")!!.remoteUploads)
            // The next call starts with the host that answered.
            assertEquals(DrararenApiService.apiHosts[1], DrararenApiService.currentHost)

            // Every API host down: the failure toast, nothing more added.
            DrararenApiService.apiHosts.forEach { servers.setHostDown(it) }
            val failed = activity.getString(R.string.remote_upload_failed, "Failed to connect to all API hosts")
            // startsWith is used because the toast may hold more text after the formatted failure
            // message.
            assertTrue(add(activity).startsWith(failed))
            assertEquals(1, servers.drararen.files("d-login").size)
        }
    }

    @Test
    fun missingCredentialsOpenSettingsAndEmptyFieldIsRefused() {
        servers.bravero.addAccount("b-key", "me@bravero.example")
        servers.bravero.addVideo("brv778", "Bravero clip")
        servers.drararen.addAccount("d-login", "d-key", "me@drararen.example")
        servers.drararen.addVideo("drr778", "Drararen clip")
        // Both services start with working, validated credentials, so each loop pass fails only
        // because of the one preference it removes.
        prefs.edit().putString("bravero_api_key", "b-key").putBoolean("bravero_api_validated", true)
            .putString("drararen_api_login", "d-login").putString("drararen_api_key", "d-key")
            .putBoolean("drararen_api_validated", true).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val shadow = shadowOf(activity)
            val button = activity.binding.addToMyFilesButton
            analyze(activity, "https://bravero.com/d/brv778")
            // This drains every activity already started, so the later assertNull and
            // nextStartedActivity checks see only what the following clicks start.
            while (shadow.nextStartedActivity != null) Unit

            // The field emptied by hand: nothing is sent.
            activity.binding.urlEditText.setText("  ")
            button.performClick()
            // A blank field is refused before any credential check: no Settings screen opens and
            // the button stays enabled.
            assertEquals(activity.getString(R.string.enter_valid_url), ShadowToast.getTextOfLatestToast())
            assertNull(shadow.nextStartedActivity)
            assertTrue(button.isEnabled)

            // A credential cleared in Settings while the card is shown: the toast, and Settings opens.
            for ((link, pref, message) in listOf(
                Triple("https://bravero.com/d/brv778", "bravero_api_key", R.string.bravero_api_required),
                Triple("https://drararen.com/v/drr778", "drararen_api_login", R.string.drararen_api_required),
            )) {
                // Analyzing each link again puts that service's card on screen, so the click
                // checks that service's credential.
                analyze(activity, link)
                // The preference is removed after analysis, while the add button is already
                // visible, so only the check made at click time can catch it.
                prefs.edit().remove(pref).commit()
                button.performClick()
                assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast())
                assertEquals(SettingsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
                assertTrue(button.isEnabled)
            }
            // Across every refused press, nothing reached either account.
            assertEquals(0, servers.bravero.files("b-key").size)
            assertEquals(0, servers.drararen.files("d-login").size)
        }
    }
}
