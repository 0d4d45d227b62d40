/*
 * Turns the activity_custom_interstitial layout into the typed holder the interstitial screen
 * reads. inflate builds the view tree and hands it to bind, which finds the player view and the
 * spinner by id and wraps them together with the root. A missing view stops binding with a
 * NullPointerException that names the id.
 */
package com.quamero.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.media3.ui.PlayerView

import com.quamero.app.R

/**
 * View binding of activity_custom_interstitial: the ad's player view and the spinner shown while
 * the ad link is resolved.
 */
class ActivityCustomInterstitialBinding private constructor(
    val root: FrameLayout,
    val playerView: PlayerView,
    val progressBar: ProgressBar
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityCustomInterstitialBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityCustomInterstitialBinding {
            // Passing false keeps the inflater from attaching the view, while the parent still
            // supplies layout params. Attaching is done below only when asked, and a null parent
            // skips it.
            val root = inflater.inflate(R.layout.activity_custom_interstitial, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): ActivityCustomInterstitialBinding {
            val playerView = view.findViewById<PlayerView>(R.id.player_view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.player_view))
            val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.progress_bar))
            // The cast throws ClassCastException if the layout's root is not a FrameLayout.
            return ActivityCustomInterstitialBinding(view as FrameLayout, playerView, progressBar)
        }
    }
}
