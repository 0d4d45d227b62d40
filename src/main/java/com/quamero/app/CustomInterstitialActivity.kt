package com.quamero.app

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import app.drararen.DrararenExtractor
import app.ui.InterstitialPlayerListener
import app.ui.playAdCoroutine
import com.quamero.app.databinding.ActivityCustomInterstitialBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The app's own house-ad screen. It plays the ad video given in [EXTRA_AD_URL]; links on the
 * Drararen domains are page links and are first resolved to a direct stream through [drararenExtractor]
 * (see playAdCoroutine). When the video ends, or the ad cannot be played, the screen is dismissed
 * and [onDismissCallback] runs.
 */
class CustomInterstitialActivity : AppCompatActivity() {

    lateinit var binding: ActivityCustomInterstitialBinding

    /** Null until onCreate has an ad to play, and again once the ad is dismissed. */
    var player: ExoPlayer? = null

    val drararenExtractor = DrararenExtractor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomInterstitialBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Back closes the ad the same way its end does, so the waiting action still runs.
        onBackPressedDispatcher.addCallback(this) { dismiss() }

        val adUrl = intent.getStringExtra(EXTRA_AD_URL)
        if (adUrl.isNullOrEmpty()) {
            // Without a URL the screen closes at once, and the waiting callback still runs.
            dismiss()
            return
        }

        val exoPlayer = ExoPlayer.Builder(this).build()
        exoPlayer.addListener(InterstitialPlayerListener(this))
        binding.playerView.player = exoPlayer
        // Stored before the coroutine starts, so playback and dismiss find the player.
        player = exoPlayer

        // The spinner shows until the resolved URL is handed to the player (TaskRunnable 0).
        binding.progressBar.visibility = View.VISIBLE
        // Resolving a page link may need network I/O, so it runs off the main thread; the
        // lifecycle scope cancels it when the screen is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            playAdCoroutine(adUrl, this@CustomInterstitialActivity)
        }
    }

    /**
     * Ends the ad: releases the player, closes the screen and then runs the callback that was
     * waiting for the ad. The callback is cleared first, so it runs once.
     */
    fun dismiss() {
        player?.release()
        player = null
        finish()
        val callback = onDismissCallback
        onDismissCallback = null
        callback?.invoke()
    }

    override fun onDestroy() {
        // Covers a destruction that never went through dismiss; nulling in both places means the
        // player is released only once.
        player?.release()
        player = null
        super.onDestroy()
    }

    /**
     * The callback is static, so it outlives this screen and holds whatever it captures until an
     * ad is dismissed.
     */
    companion object {
        /** The ad video's URL (a direct video link or a Drararen page link). */
        const val EXTRA_AD_URL = "extra_ad_url"

        /** Runs when the ad is dismissed; set by whoever starts the ad. */
        @JvmField
        var onDismissCallback: (() -> Unit)? = null
    }
}
