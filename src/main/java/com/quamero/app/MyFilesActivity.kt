/*
 * Builds the files screen: it wraps the base context, draws the window edge to edge with custom
 * system bar colors and insets padding, binds a pager to a tab strip, and asks ApiRepository to
 * show a banner in the bottom image. Tab labels come from the adapter's page titles through
 * TabLayoutMediator. Errors in pager setup and in the banner request are each caught and logged on
 * their own, so either can fail while the screen still opens. The toolbar's up arrow closes the
 * activity.
 */
package com.quamero.app

import adapter.MyFilesPagerAdapter
import analytics.Analytics
import appcontext.AppContextWrapper
import databinding.MyFilesBinding
import util.AppLog
import repository.ApiRepository
import app.ui.WindowInsetsPaddingListener
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Activity that shows the files screen with tabbed pages and a banner.
 */
class MyFilesActivity : AppCompatActivity() {
    lateinit var binding: MyFilesBinding
    private lateinit var pagerAdapter: MyFilesPagerAdapter
    private val apiRepository = ApiRepository.instance

    override fun attachBaseContext(newBase: Context) {
        // attachBaseContext runs before onCreate, so the getString and getColor calls below
        // resolve through whatever context wrap returns.
        super.attachBaseContext(AppContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)

        binding = MyFilesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // Initialize analytics
        Analytics.init(this)
        Analytics.logScreen("my_files_activity")

        // The toolbar comes from the binding, so it can only become the action bar after inflation
        // and setContentView above.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(com.quamero.app.R.string.my_files)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Setup edge-to-edge with proper system bar colors
        window.statusBarColor = ContextCompat.getColor(this, com.quamero.app.R.color.av_bg_color)
        window.navigationBarColor = ContextCompat.getColor(this, com.quamero.app.R.color.av_bottom_nav_bg_color)

        // Setup edge-to-edge insets
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        // False keeps light-colored status and navigation bar icons over the colors set just
        // above.
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = false

        // Apply window insets
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, WindowInsetsPaddingListener(this))

        // Setup ViewPager2 with TabLayout
        try {
            // pagerAdapter must be assigned before attach() below, because the tab label lambda
            // reads it when the tabs are built.
            pagerAdapter = MyFilesPagerAdapter(this)
            binding.pager.adapter = pagerAdapter

            // attach() creates one tab per adapter page and keeps the selected tab and the visible
            // page in step in both directions.
            TabLayoutMediator(binding.tabs, binding.pager) { tab, position -> tab.text = pagerAdapter.getPageTitle(position) }.attach()
            
            // Tab selection listener
            binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // The callbacks are empty; tab and page syncing is left to the mediator.
                override fun onTabSelected(tab: TabLayout.Tab?) {}
                
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
        } catch (e: Exception) {
            AppLog.w("Error setting up ViewPager: ", e.message, "MyFilesActivity", e)
        }
        
        // Setup banner ad
        try {
            apiRepository.showBanner(binding.bottomImage, this)
        } catch (e: Exception) {
            AppLog.w("Error setting up banner ad: ", e.message, "MyFilesActivity", e)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow enabled in onCreate finishes this activity rather than starting a
            // parent screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
