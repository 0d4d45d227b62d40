/*
 * Checks the main screen right after launch: the link field shows, the video card is hidden, and
 * the Analyze button is enabled with its label.
 */
package com.quamero.app

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun mainScreenShowsLinkFieldAndButtons() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val binding = controller.get().binding
            assertEquals(View.VISIBLE, binding.urlEditText.visibility)
            assertEquals(View.GONE, binding.videoCard.visibility)
            assertTrue(binding.analyzeButton.isEnabled)
            assertEquals("Analyze", binding.analyzeButton.text.toString())
        }
    }
}
