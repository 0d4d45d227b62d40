package com.quamero.app

import analytics.Analytics
import app.core.MenuItemClickListener
import app.drararen.model.DownloadItem
import app.ui.DownloadReceiver
import app.ui.DownloadsActionFunction
import app.ui.DownloadsAdapter
import appcontext.AppContextWrapper
import com.quamero.app.databinding.ActivityDownloadsBinding
import data.PreferencesManager
import repository.ApiRepository
import util.AppLog
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import java.io.File

/**
 * The downloads screen: the downloads still running and the videos saved in Downloads/QuameRo.
 * A file opens in the player, a running download can be cancelled, and a file is deleted after
 * confirmation (DownloadsActionFunction kinds 0 to 2).
 */
class DownloadsActivity : AppCompatActivity() {

    lateinit var binding: ActivityDownloadsBinding
    lateinit var preferencesManager: PreferencesManager
    lateinit var adapter: DownloadsAdapter

    /** Downloads in progress; DownloadReceiver keeps them current from the service's broadcasts. */
    val downloads = mutableListOf<DownloadItem>()

    /** Opening a file goes through the ad manager's guarded action before the player starts. */
    val dataRepository = ApiRepository.getInstance()

    /**
     * Kind 0 makes the receiver cast its owner to DownloadsActivity.
     */
    private val downloadReceiver = DownloadReceiver(this, 0)
    /**
     * Lets onDestroy unregister only a receiver that was really registered.
     */
    private var receiverRegistered = false

    override fun attachBaseContext(newBase: Context) {
        // Resources of this screen then use the language chosen in Settings.
        super.attachBaseContext(AppContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        binding = ActivityDownloadsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        preferencesManager = PreferencesManager(this)

        Analytics.init(this)
        Analytics.logScreen("downloads_activity")

        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.downloads_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The bar colours below only show while the window draws the system bar backgrounds.
        window.addFlags(defaultFlag)
        window.statusBarColor = ContextCompat.getColor(this, R.color.av_bg_color)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.av_bottom_nav_bg_color)
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = false
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, MenuItemClickListener(this, 1))

        // The adapter shares this same downloads list, so the receiver's edits appear after
        // refreshDownloads or a reload.
        adapter = DownloadsAdapter(
            downloads,
            preferencesManager,
            DownloadsActionFunction(this, 0),
            DownloadsActionFunction(this, 1),
            DownloadsActionFunction(this, 2)
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // A banner that fails to set up is only logged; the screen still works.
        try {
            dataRepository.showBanner(binding.bottomImage, this)
        } catch (e: Exception) {
            AppLog.w("Error setting up banner ad: ", e.message, "DownloadsActivity", e)
        }

        // Registered in onCreate and removed in onDestroy, so broadcasts keep the list current
        // while the screen is paused or stopped too.
        registerReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Rescanned on each return, so files finished or deleted elsewhere show up.
        loadDownloads()
    }

    override fun onDestroy() {
        if (receiverRegistered) {
            // The receiver was registered with LocalBroadcastManager, so it must be removed from
            // there.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver)
            receiverRegistered = false
        }
        super.onDestroy()
    }

    private fun registerReceiver() {
        val filter = IntentFilter().apply {
            addAction("com.quamero.app.DOWNLOAD_PROGRESS")
            addAction("com.quamero.app.DOWNLOAD_COMPLETE")
            addAction("com.quamero.app.DOWNLOAD_FAILED")
            addAction("com.quamero.app.DOWNLOAD_CANCELLED")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter)
        receiverRegistered = true
    }

    /** Lists the .mp4 files in Downloads/QuameRo; the empty state shows when nothing is listed. */
    fun loadDownloads() {
        val downloadsDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "QuameRo"
        )
        // listFiles returns null when the folder is missing or unreadable, which lists nothing.
        val files = downloadsDir.listFiles()
            ?.filter { it.isFile && it.name.endsWith(".mp4") }
            ?.sortedByDescending { it.lastModified() }
            ?: emptyList()

        adapter.setFiles(files)

        // Running downloads count as well, because this is also the reload after a new download
        // appears.
        if (downloads.isEmpty() && files.isEmpty()) {
            binding.emptyLayout.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.emptyLayout.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Home just closes this screen; it does not rebuild a parent screen.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /** Window flag the screen needs for its own status and navigation bar colours. */
        const val defaultFlag = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
    }
}
