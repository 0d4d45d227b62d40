/*
 * Checks what MainActivity does with the settings served by the backend from freshServers: the
 * announcement chosen by language, dismissal and the canClose and enabled flags, promo apps, about
 * and share texts, the info dialog link, and the one-time permission request. started waits until
 * the apps section shows before its check. A language is chosen by writing app_settings directly
 * before a start.
 */
package com.quamero.app

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Remote settings, announcement, promo apps, menu, info dialog and first-launch permissions. */
@RunWith(RobolectricTestRunner::class)
class RemoteSettingsTest {
    private val servers = freshServers()
    /**
     * Captured per test instance so that restoreLocale can undo a locale change made during the
     * test.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    /** Starts the main screen and waits until the settings are applied (the promo app "Other" is listed). */
    private fun <T> started(check: (MainActivity) -> T): T {
        // Added on every start so the visibility wait below has an app to show.
        servers.backend.addApp("Other", "com.example.other")
        return Robolectric.buildActivity(MainActivity::class.java).setup().use { c ->
            val a = c.get()
            waitUntil(what = "settings") { a.binding.appsSection.visibility == View.VISIBLE }
            check(a)
        }
    }

    private fun announcement(a: MainActivity) =
        if (a.binding.announcementCard.visibility == View.VISIBLE) a.binding.announcementText.text.toString() else null

    /**
     * commit() writes synchronously, so the choice is stored before the next started() builds
     * MainActivity.
     */
    private fun chooseLanguage(language: String) = RuntimeEnvironment.getApplication()
        .getSharedPreferences("app_settings", 0).edit().putString("Locale.Helper.Selected.Language", language).commit()

    @Test
    fun announcementLanguageRules() {
        servers.backend.setAnnouncement("a1", mapOf("fr" to "Bonjour", "in" to "Halo", "en" to "Hello"))
        // Traced through these assertions: with no choice the en text shows; id picks the in
        // entry; de has no entry and falls back to en; with only fr served, that text is shown.
        assertEquals("Hello", started(::announcement))
        chooseLanguage("id")
        assertEquals("Halo", started(::announcement))
        chooseLanguage("de")
        assertEquals("Hello", started(::announcement))
        servers.backend.setAnnouncement("a2", mapOf("fr" to "Bonjour"))
        assertEquals("Bonjour", started(::announcement))
    }

    @Test
    fun dismissedStaysHiddenAndDisabledIsHidden() {
        servers.backend.setAnnouncement("a1", mapOf("en" to "Hello"))
        // Dismissing hides the card at once and, per the next assertion, on the following start
        // too; the same a1 served with canClose = false is shown despite that dismissal.
        started { a ->
            a.binding.dismissAnnouncementButton.performClick()
            assertEquals(View.GONE, a.binding.announcementCard.visibility)
        }
        assertNull(started(::announcement))
        servers.backend.setAnnouncement("a1", mapOf("en" to "Fixed"), canClose = false)
        assertEquals("Fixed", started(::announcement))
        servers.backend.setAnnouncement("a3", mapOf("en" to "Off"), enabled = false)
        assertNull(started(::announcement))
    }

    @Test
    fun promoConfigAppliedToAppsAboutAndShare() {
        servers.backend.settings["website_url"] = "https://app.videoapp.example/site"
        servers.backend.addApp("QuameRo", "com.quamero.app", url = "https://store.example/quamero")
        started { a ->
            val rows = a.binding.appsContainer
            // Rows follow the order the apps were added: QuameRo here, then Other inside started.
            assertEquals(listOf("QuameRo", "Other"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.promo_app_name).text.toString() })
            shadowOf(a).clickMenuItem(R.id.action_about)
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("https://app.videoapp.example/site"))
            shadowOf(a).clickMenuItem(R.id.action_share_app)
            // Sharing starts a chooser, and the actual share intent is its EXTRA_INTENT.
            val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(text, text.contains("https://store.example/quamero") && text.contains("https://app.videoapp.example/site"))
            rows.getChildAt(0).performClick()
            assertEquals("https://store.example/quamero", shadowOf(a).nextStartedActivity.dataString)
        }
    }

    private fun openInfoDialogLink(a: MainActivity): Intent? {
        // Cleared first so that only the intent fired by the dialog's positive button is returned;
        // idle() runs the work that button posts.
        shadowOf(a).clearNextStartedActivities()
        a.binding.infoIcon.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun infoDialogOpensPromoLink() {
        assertEquals("https://app.videoapp.example/developer", started(::openInfoDialogLink)!!.dataString)
        servers.backend.settings["developer_url"] = ""
        // A blank developer_url falls back to the website root link.
        assertEquals("https://app.videoapp.example/", started(::openInfoDialogLink)!!.dataString)
        // checkActivities(true) makes a start that no activity resolves fail, so the app starts
        // nothing and shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertNull(started(::openInfoDialogLink))
        assertEquals("Cannot open the store", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun firstLaunchRequestsPermissionsOnce() {
        assertNotNull(started { a -> shadowOf(a).lastRequestedPermission })
        // The request happens only on the first launch, so the second start asks for nothing.
        assertNull(started { a -> shadowOf(a).lastRequestedPermission })
    }
}
