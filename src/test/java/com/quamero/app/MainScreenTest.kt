/*
 * Launches MainActivity with or without a starting intent and checks what analysis puts on screen
 * and in fields such as fileCode, siteUrl, selectedHost and thumbnailUrl. The analyze helper stops
 * on either the card showing or the button being enabled again, so it serves success and error
 * cases alike. Each test then tells which happened from the toast and the card. Videos and short
 * links are registered before launch, because shared text and app links are analyzed at start with
 * no click.
 */
package com.quamero.app

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A pasted, redirected or shared link shows its video card; the handled errors, clear and Back. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Each test instance gets its own freshServers() value.
     */
    private val servers = freshServers()
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * A null intent gives the plain start; a given intent is the one the activity starts with.
     */
    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** Types [link], presses Analyze and waits until the card shows or the button is enabled again. */
    private fun analyze(a: MainActivity, link: String) {
        a.binding.urlEditText.setText(link)
        a.binding.analyzeButton.performClick()
        // Passing the link as the wait's description lets a timeout name the link that stalled.
        waitUntil(what = link) { a.binding.videoCard.visibility == View.VISIBLE || a.binding.analyzeButton.isEnabled }
    }

    private fun title(a: MainActivity) = a.binding.videoTitle.text.toString()

    @Test
    fun drararenLinkShowsItsCard() {
        servers.drararen.addVideo("drr1", "Drararen clip.mp4")
        launch().use { c ->
            val a = c.get()
            analyze(a, "https://drararen.to/v/drr1")
            assertEquals("Drararen clip.mp4", title(a))
            // siteUrl keeps the scheme and host of the link as typed.
            assertEquals(listOf("drr1", "https://drararen.to", "drararen"), listOf(a.fileCode, a.siteUrl, a.selectedHost))
            assertEquals("https://drararen.to/thumb/drr1.png", a.thumbnailUrl)
            assertTrue(a.binding.analyzeButton.isEnabled)
            // No credentials are saved in this test, and the add button stays hidden.
            assertEquals(View.GONE, a.binding.addToMyFilesButton.visibility)
            // The thumbnail arrives asynchronously; each poll moves the looper on 20 ms until a
            // bitmap 64 pixels wide is set.
            waitUntil(what = "thumbnail") { looper.idleFor(Duration.ofMillis(20)); (a.binding.videoThumbnail.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
        }
    }

    @Test
    fun braveroLinkShowsItsCardAndAddButtonOnlyWithValidatedKey() {
        servers.bravero.addVideo("brv1", "Bravero clip")
        launch().use { c ->
            val a = c.get()
            val prefs = a.getSharedPreferences("app_settings", 0)
            prefs.edit().putString("bravero_api_key", "key1").commit()
            analyze(a, "https://bravero.com/d/brv1")
            assertEquals("Bravero clip", title(a))
            assertEquals(listOf("brv1", "bravero"), listOf(a.fileCode, a.selectedHost))
            // A saved key without the validated flag does not show the add button.
            assertEquals(View.GONE, a.binding.addToMyFilesButton.visibility)
            prefs.edit().putBoolean("bravero_api_validated", true).commit()
            // After the flag is set, analyzing the /e/ form of the same code shows the button.
            analyze(a, "https://bravero.com/e/brv1")
            assertEquals(View.VISIBLE, a.binding.addToMyFilesButton.visibility)
        }
    }

    @Test
    fun redirectHostLinkIsResolvedFirst() {
        servers.bravero.addVideo("brv2", "Redirected clip")
        servers.backend.addShortLink("go/42", "https://bravero.com/d/brv2")
        launch().use { c ->
            val a = c.get()
            // The short link is resolved before analysis.
            analyze(a, "https://api.duniastreaming.vip/go/42")
            assertEquals("Redirected clip", title(a))
            // The field is then replaced with the resolved link.
            assertEquals("https://bravero.com/d/brv2", a.binding.urlEditText.text.toString())
        }
    }

    @Test
    fun sharedTextAndAppLinksShowTheirCard() {
        servers.bravero.addVideo("brv3", "Shared clip")
        servers.drararen.addVideo("drr3", "App link clip")
        // The link is picked out of the surrounding words of the shared text.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look: https://bravero.com/d/brv3 nice")
        launch(send).use { c ->
            val a = c.get()
            waitUntil { a.binding.videoCard.visibility == View.VISIBLE }
            assertEquals("Shared clip", title(a))
            // Only the link is left in the field, without the text around it.
            assertEquals("https://bravero.com/d/brv3", a.binding.urlEditText.text.toString())
        }
        // The target host and path come after the app link's own host.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.videoapp.example/drararen.com/v/drr3"))
        launch(view).use { c ->
            val a = c.get()
            waitUntil { a.binding.videoCard.visibility == View.VISIBLE }
            assertEquals("App link clip", title(a))
            // The app link opens as the plain https link on the target host.
            assertEquals("https://drararen.com/v/drr3", a.binding.urlEditText.text.toString())
        }
        // With the redirect host down, the app link cannot be resolved through it.
        servers.setHostDown("api.videoapp.example")
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://api.videoapp.example/bravero.com/d/brv3"))).use { c ->
            val a = c.get()
            waitUntil { a.binding.videoCard.visibility == View.VISIBLE }
            // The redirect error toast shows, yet the card still shows brv3's title, so the link
            // is analyzed after the error.
            assertEquals("Error: Redirect error", ShadowToast.getTextOfLatestToast())
            assertEquals("Shared clip", title(a))
        }
    }

    @Test
    fun handledErrorsToastAndReenableTheButton() {
        launch().use { c ->
            val a = c.get()
            a.binding.analyzeButton.performClick()
            // An empty field gives the valid-URL toast at once, with no wait.
            assertEquals("Please enter a valid URL", ShadowToast.getTextOfLatestToast())
            // A known host without a video path and an unknown host both count as invalid.
            for (link in listOf("https://drararen.com/about", "https://example.org/watch")) {
                // Resetting toasts keeps the check from matching the previous loop pass's toast.
                ShadowToast.reset()
                analyze(a, link)
                assertEquals(link, "Please enter a valid URL", ShadowToast.getTextOfLatestToast())
            }
            // Codes never added to the servers give each service's own error toast.
            analyze(a, "https://drararen.com/v/gone1")
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error extracting video info"))
            analyze(a, "https://bravero.com/d/gone2")
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to fetch Bravero page"))
            // After the errors both the card and the progress bar are hidden.
            assertEquals(listOf(View.GONE, View.GONE), listOf(a.binding.videoCard.visibility, a.binding.progressBar.visibility))
            assertTrue(a.binding.analyzeButton.isEnabled)
            assertEquals("Analyze", a.binding.analyzeButton.text.toString())
        }
    }

    @Test
    fun clearIconAndBack() {
        servers.drararen.addVideo("drr4", "Back clip")
        launch().use { c ->
            val a = c.get()
            analyze(a, "https://drararen.com/v/drr4")
            assertTrue(a.binding.urlInputLayout.isEndIconVisible)
            // The end icon clears the field, hides itself and the card, and resets fileCode.
            a.binding.urlInputLayout.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
            assertEquals("", a.binding.urlEditText.text.toString())
            assertFalse(a.binding.urlInputLayout.isEndIconVisible)
            assertEquals(View.GONE, a.binding.videoCard.visibility)
            assertNull(a.fileCode)
            analyze(a, "https://drararen.com/v/drr4")
            // The first Back with a card showing hides it and clears thumbnailUrl instead of
            // leaving.
            a.onBackPressed()
            assertEquals(View.GONE, a.binding.videoCard.visibility)
            assertNull(a.thumbnailUrl)
            assertFalse(a.isFinishing)
            // The second Back, with no card, asks to exit; confirming finishes the activity.
            a.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            assertEquals("Do you want to exit the app?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { a.isFinishing }
        }
    }
}
