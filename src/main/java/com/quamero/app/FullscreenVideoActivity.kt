package com.quamero.app

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import app.bravero.BraveroScraper
import app.drararen.DrararenExtractor
import app.ui.ErrorToastPlayerListener
import app.ui.FullscreenExitListener
import app.ui.FullscreenRunnable
import app.ui.RetryExtractionCoroutine
import app.ui.RetryingPlayerListener
import app.ui.SystemUiVisibilityListener
import data.PreferencesManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * The video player. Plays [EXTRA_VIDEO_URL] (a stream) or the downloaded file [EXTRA_FILE_PATH]
 * (then [isLocal]) full screen, in the orientation chosen in Settings ("fullscreen_mode"). When a
 * stream fails, the URL is extracted again (RetryingPlayerListener, RetryExtractionCoroutine):
 * Bravero links from [originalUrl], others from [fileCode] on [baseUrl], at most [maxRetries]
 * times, [retryDelayMs] apart.
 */
class FullscreenVideoActivity : AppCompatActivity() {

    lateinit var player: ExoPlayer
    private lateinit var playerView: PlayerView

    /**
     * Retries are posted here, and all pending ones are dropped in onDestroy.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val urlExtractor = BraveroScraper()
    val drararenExtractor = DrararenExtractor()

    /** The URL the player is given; replaced when a retry extracts a new one. */
    var videoUrl: String? = null
    var fileCode: String? = null

    /** Site the stream came from: the Drararen site for its extractor, and the Referer of requests. */
    var baseUrl: String = DEFAULT_BASE_URL

    /** The Bravero download page of the video, set only for Bravero streams. */
    var originalUrl: String? = null
    var isLocal = false

    /**
     * Raised in retryExtraction and checked in scheduleRetry: counts 0, 1 and 2 pass, so at most 3
     * retries.
     */
    var retryCount = 0
    val maxRetries = 3
    val retryDelayMs = 2000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_video)
        playerView = findViewById(R.id.player_view)

        applyFullscreenMode()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        enterFullscreen()
        // The bars come back on a touch; the listener hides them again shortly after.
        window.decorView.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(this))

        val filePath = intent.getStringExtra(EXTRA_FILE_PATH)
        fileCode = intent.getStringExtra(EXTRA_FILE_CODE)
        // A file path wins; the URL and base URL extras are then ignored.
        isLocal = filePath != null
        if (filePath != null) {
            videoUrl = Uri.fromFile(File(filePath)).toString()
        } else {
            videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL)
            baseUrl = intent.getStringExtra(EXTRA_BASE_URL) ?: DEFAULT_BASE_URL
            // A Bravero video is re-extracted from its download page, anything else by file code.
            val code = fileCode
            if (code != null && baseUrl.contains("bravero")) {
                originalUrl = "$baseUrl/d/$code"
            }
        }

        player = buildPlayer()
        // A local file has nothing to extract again, so its errors are only reported.
        player.addListener(if (isLocal) ErrorToastPlayerListener(this) else RetryingPlayerListener(this))
        playerView.player = player
        playerView.setFullscreenButtonClickListener(FullscreenExitListener(this, 0))

        val url = videoUrl
        if (url.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.error_playing_video, "no video URL"), Toast.LENGTH_LONG).show()
            finish()
            return
        }
        playStream(url)
    }

    /** Streams go over HTTP with the source site as Referer; file URIs are read directly. */
    private fun buildPlayer(): ExoPlayer {
        // By default DefaultHttpDataSource refuses redirects between http and https; streams are
        // allowed to switch.
        val httpFactory = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
        if (!isLocal) {
            // Fixed when the player is built, so every later stream given to this player is sent
            // with the same Referer.
            httpFactory.setDefaultRequestProperties(mapOf("Referer" to baseUrl))
        }
        // DefaultDataSource handles file and content URIs itself and uses httpFactory only for
        // network URLs.
        val dataSourceFactory = DefaultDataSource.Factory(this, httpFactory)
        return ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .build()
    }

    /** Locks the orientation saved in Settings; anything but "landscape" plays in portrait. */
    private fun applyFullscreenMode() {
        // Without a saved setting the mode is "portrait".
        val mode = PreferencesManager(this).sharedPreferences.getString("fullscreen_mode", "portrait")
        requestedOrientation = if (mode == "landscape") {
            // The sensor variants allow both landscape directions, and both portrait ones below.
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /** Gives the player [url] and starts playing it. */
    fun playStream(url: String) {
        videoUrl = url
        // Replacing the media item restarts playback from the beginning, also after a retry.
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }

    /** Hides the status and navigation bars; they come back only while the user swipes. */
    @Suppress("DEPRECATION")
    fun enterFullscreen() {
        // Uses the deprecated flag API, hence the suppression.
        window.decorView.systemUiVisibility = defaultFlag
    }

    /** Counts one attempt and extracts the video URL again off the main thread. */
    fun retryExtraction() {
        retryCount++
        Log.d(TAG, "Retrying extraction ($retryCount/$maxRetries)")
        lifecycleScope.launch(Dispatchers.IO) {
            RetryExtractionCoroutine(this@FullscreenVideoActivity).retryExtraction()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Bars can reappear while focus is away, for instance behind a dialog, so they are
            // hidden again on return.
            enterFullscreen()
        }
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; nothing in this class resumes playback when the screen returns.
        player.pause()
    }

    override fun onDestroy() {
        // Drops any pending retry so it never runs on a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null)
        // player is lateinit; the check avoids an exception if onCreate never reached buildPlayer.
        if (::player.isInitialized) {
            player.release()
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "FullscreenVideoActivity"

        const val EXTRA_VIDEO_URL = "extra_video_url"
        const val EXTRA_FILE_CODE = "extra_file_code"
        const val EXTRA_BASE_URL = "extra_base_url"
        const val EXTRA_FILE_PATH = "extra_file_path"

        private const val DEFAULT_BASE_URL = "https://drararen.com"
        private const val BRAVERO_BASE_URL = "https://bravero.com"

        /** System UI flags of the player: immersive, bars hidden, layout behind them. */
        @Suppress("DEPRECATION")
        const val defaultFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        /**
         * Tries the extraction again after [retryDelayMs] while attempts are left; otherwise
         * gives up and says so.
         */
        @JvmStatic
        fun scheduleRetry(activity: FullscreenVideoActivity) {
            if (activity.retryCount < activity.maxRetries) {
                // Posted on the main thread so attempts are spaced by retryDelayMs (2000 ms).
                activity.mainHandler.postDelayed(FullscreenRunnable(activity, 2), activity.retryDelayMs)
            } else {
                Log.e(TAG, "Max retries reached, giving up")
                Toast.makeText(activity, activity.getString(R.string.error_max_retries_reached), Toast.LENGTH_LONG).show()
            }
        }

        /** Plays the Bravero file [fileCode] from its stream [url]. */
        @JvmStatic
        fun launch(context: Context?, fileCode: String, url: String) {
            // With no context, nothing is started.
            val ctx = context ?: return
            val intent = Intent(ctx, FullscreenVideoActivity::class.java).apply {
                putExtra(EXTRA_VIDEO_URL, url)
                putExtra(EXTRA_FILE_CODE, fileCode)
                // This base URL gives the Bravero Referer and lets a failed stream be re-extracted
                // from its download page.
                putExtra(EXTRA_BASE_URL, BRAVERO_BASE_URL)
            }
            ctx.startActivity(intent)
        }
    }
}
