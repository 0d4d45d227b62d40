/*
 * Runs the app's main screen. A video URL can be typed in, opened as a link, or shared as text.
 * Background coroutines resolve and extract it, and a card then shows the title and thumbnail with
 * play, download and add-to-my-files actions. Button taps, text changes and posted UI steps go
 * through numbered listener and runnable objects that receive this activity, so its public fields
 * and methods act as the state those objects share. Play and download each count their own
 * attempts against a limit of five. promoConfig, which starts as a default AppSettings, feeds the
 * promo app list, the about dialog and the share text.
 */
package com.quamero.app

import analytics.Analytics
import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.quamero.app.service.DownloadService
import com.google.firebase.analytics.ktx.ParametersBuilder
import databinding.ActivityBinding
import input.SearchTextWatcher
import kotlinx.coroutines.launch
import locale.LocaleHelper
import app.drararen.model.AppSettings
import app.drararen.DrararenExtractor
import app.drararen.model.AppInfo
import app.ui.DownloadLink
import okhttp3.OkHttpClient
import org.json.JSONObject
import repository.ApiRepository
import app.ui.AnnouncementRunnable
import app.ui.ButtonClickListener
import app.ui.MainDialogClickListener
import app.ui.MainLayoutHandler
import app.ui.NoOpClickListener
import app.ui.RedirectResolver
import app.ui.ApiRedirectResolver
import app.ui.RemoteSettingsLoader
import app.ui.RequestTracker
import app.ui.UiActionRunnable
import app.ui.VideoExtractionRetryTask
import ui.VideoInfo
import app.ui.VideoUrlExtractionTask
import util.AppLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * The class-wide suppression covers deprecated platform calls used below, such as the window bar
 * color setters and onBackPressed.
 */
@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity() {
    
    /**
     * Set in onCreate before anything reads it; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityBinding
    
    /**
     * Created in onCreate and null until then, so callers have to reach it through a null check.
     */
    var viewModel: RequestTracker? = null
    
    // Current video info
    var fileCode: String? = null
    /**
     * Passed to DownloadService by startDownload. Like fileCode and siteUrl, it is cleared by
     * resetState and by back navigation.
     */
    var thumbnailUrl: String? = null
    var siteUrl: String = "https://drararen.com"
    /**
     * Chooses which saved credentials showVideoInfo checks: only the exact value "bravero" selects
     * the bravero keys, and any other value selects the drararen ones.
     */
    var selectedHost: String = "drararen"

    /**
     * Play and download attempt counters, compared against maxRetries by tryDownload and tryPlay.
     */
    var playRetries = 0
    var downloadRetries = 0
    /**
     * With a limit of 5, attempts one through five launch an extraction and the sixth call only
     * reports exhaustion; see tryDownload for the trace.
     */
    val maxRetries = 5
    val retryDelayMs = 2000L
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread; onDestroy empties
     * its queue.
     */
    val handler = android.os.Handler(android.os.Looper.getMainLooper())

    /**
     * Reads the installed version name and prefixes it with "v", so version name 2.3 gives "v2.3";
     * a failed package lookup falls back to "v1.0".
     */
    fun getAppVersion(): String {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName
            "v$versionName"
        } catch (_: PackageManager.NameNotFoundException) {
            "v1.0"
        }
    }
    
    var pendingFileCode: String? = null
    /**
     * Starts as a default AppSettings; displayApps, the about dialog and the share text read
     * whatever it holds at the moment they run.
     */
    var promoConfig: AppSettings = AppSettings()
    
    /**
     * One client for the activity: a connection must open within 10 seconds, and each read may
     * wait up to 30 seconds.
     */
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
        .build()
    /**
     * Uses the repository's shared getInstance value rather than creating one per activity.
     */
    val dataRepository = ApiRepository.getInstance()
    
    
    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * Activity Result API requires; registering after the activity has started throws.
     */
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        // Mark first launch as completed after permission request
        val sharedPref = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // Clears the flag whatever the user answered, so the request is not made again on the next
        // launch even if some permissions were denied.
        sharedPref.edit().putBoolean("is_first_launch", false).apply()
        // Resumes a download that waited for the permissions, or points to the settings on denial.
        MainLayoutHandler(this).onActivityResult(permissions)
    }

    val drararenExtractor = DrararenExtractor()
    
    /**
     * Order matters here: the binding is inflated and set as content before any view is touched,
     * and handleIntent runs last so a launching link finds every view and listener ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Let the content draw behind the system bars
        WindowCompat.setDecorFitsSystemWindows(window, false)
        
        binding = ActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // A fresh tracker is made for each activity instance, so it does not carry over when the
        // activity is recreated.
        viewModel = RequestTracker()
        
        // Firebase Analytics for activity
        Analytics.init(this)
        Analytics.logEvent("app_open", null)
        Analytics.logScreenView("main_activity")
        
        
        // Hide result initially
        binding.videoCard.visibility = View.GONE
        
        // Setup status bar - use proper color
        window.statusBarColor = ContextCompat.getColor(this, R.color.primary)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.green_900)
        
        // Ensure status bar icons are light (white) on dark background
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = false
        // The navigation bar also gets light icons, matching the dark green_900 color set above.
        insetsController.isAppearanceLightNavigationBars = false
        
        // Setup insets handling for the root layout
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, MainLayoutHandler(this))
        
        // Setup toolbar
        setSupportActionBar(binding.toolbar)
        // No up arrow is shown, and the navigation click below goes to a listener that does
        // nothing.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        
        binding.toolbar.setNavigationOnClickListener(NoOpClickListener())
        
        // Setup click listeners
        binding.analyzeButton.setOnClickListener(ButtonClickListener(this, 3))
        // Every control shares ButtonClickListener and differs only in the number passed with the
        // activity: 3 analyze, 4 play, 5 download, 6 add to my files, 0 the input's end icon, and
        // below 1, 2 and 7.
        binding.playButton.setOnClickListener(ButtonClickListener(this, 4))
        binding.downloadButton.setOnClickListener(ButtonClickListener(this, 5))
        binding.addToMyFilesButton.setOnClickListener(ButtonClickListener(this, 6))
        binding.urlInputLayout.setEndIconOnClickListener(ButtonClickListener(this, 0))
        
        // Setup text watcher for URL input
        binding.urlEditText.addTextChangedListener(SearchTextWatcher(this, 1))
        // Sets the end icon's starting visibility from the current text, since a TextWatcher only
        // fires on later changes.
        binding.urlInputLayout.isEndIconVisible = !binding.urlEditText.text.isNullOrEmpty()
        
        // Setup host switching
        binding.braveroButton.setOnClickListener(ButtonClickListener(this, 1))
        binding.drararenButton.setOnClickListener(ButtonClickListener(this, 2))
        
        binding.infoIcon.setOnClickListener(ButtonClickListener(this, 7))
        
        // Keep the app bar above the content
        binding.appBarLayout.bringToFront()

        // The banner is set up once the layout has run
        binding.adView.post(UiActionRunnable(this, 17))

        
        // Check permissions on first launch
        run {
            // Uses the same preference file and key that the permission callback writes.
            val sharedPref = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val isFirstLaunch = sharedPref.getBoolean("is_first_launch", true)

        // This branch runs only while the flag is still true; the flag is cleared here or in the
        // launcher callback once a request has been made.
        if (isFirstLaunch) {
        val permissions = runtimePermissions()

        // Asks only if at least one permission is still missing. When all are granted, the flag
        // stays true and this check repeats on the next launch.
        if (permissions.any { permission ->
                ContextCompat.checkSelfPermission(
                    this, permission
                ) != PackageManager.PERMISSION_GRANTED
            }) {
            // Launch permission request for all missing permissions
            permissionLauncher.launch(runtimePermissions())

            // Mark as not first launch anymore
            sharedPref.edit { putBoolean("is_first_launch", false) }
        }
        }
        }
        
        // Load remote settings
        lifecycleScope.launch(block = RemoteSettingsLoader(this))
        
        // Handles the intent that started the activity; later intents arrive through onNewIntent.
        handleIntent(intent)
    }
    
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so getIntent returns it instead of the one the activity was first
        // created with.
        setIntent(intent)
        handleIntent(intent)
    }
    
    /**
     * Has two entry paths: a VIEW intent carries the URL as its data, and a plain-text SEND
     * carries it somewhere inside free text. In both, a host of exactly api.videoapp.example goes
     * to loadApiVideo, and every other URL goes to loadVideoFromUrl. Other actions, and intents
     * without data or text, are ignored.
     */
    fun handleIntent(intent: Intent?) {
        val action = intent?.action
        val data = intent?.data

        if (Intent.ACTION_VIEW == action && data != null) {
            val url = data.toString()
            Log.d("MainActivity", "Handling App Link: $url")

            if (data.host == "api.videoapp.example") {
                loadApiVideo(url)
            } else {
                binding.urlEditText.setText(url)
                if (url.isNotEmpty()) {
                    loadVideoFromUrl(url)
                }
            }
        } else if (Intent.ACTION_SEND == action && intent?.type == "text/plain") {
            intent.getStringExtra(Intent.EXTRA_TEXT)?.let { sharedText ->
                // Extract URL from shared text
                val pattern = Pattern.compile(
                    "(https?://[\\w\\d:#@%/\\$()~_?\\+-=\\\\\\.&]*)",
                    Pattern.CASE_INSENSITIVE
                )
                val matcher = pattern.matcher(sharedText)
                // Only the first URL in the text is used; text without one leaves extractedUrl
                // null, and nothing else happens.
                val extractedUrl = if (matcher.find()) matcher.group(1) else null

                extractedUrl?.let { url ->
                    Log.d("MainActivity", "Handling Shared URL: $url")
                    binding.urlEditText.setText(url)
                    if (Uri.parse(url).host == "api.videoapp.example") {
                        loadApiVideo(url)
                    } else {
                        loadVideoFromUrl(url)
                    }
                }
            }
        }
    }

    /**
     * Fills in and reveals the result card. The title falls back to "Video", the thumbnail loads
     * asynchronously through Coil, and the add-to-my-files button shows only for a host with
     * saved, validated credentials.
     */
    fun showVideoInfo(info: VideoInfo) {
        binding.videoTitle.text = info.title ?: "Video"

        val thumbnail = info.thumbnailUrl
        if (!thumbnail.isNullOrEmpty()) {
            val imageView = binding.videoThumbnail
            // The request targets the ImageView, so Coil sets the drawable when loading finishes;
            // the gallery icon shows in the meantime and also after a failed load.
            val loader = Coil.imageLoader(imageView.context)
            val requestBuilder = ImageRequest.Builder(imageView.context)
                .data(thumbnail)
                .target(imageView)
            requestBuilder.placeholder(android.R.drawable.ic_menu_gallery)
            requestBuilder.error(android.R.drawable.ic_menu_gallery)
            loader.enqueue(requestBuilder.build())
        } else {
            binding.videoThumbnail.setImageResource(android.R.drawable.ic_menu_gallery)
        }

        binding.videoCard.visibility = View.VISIBLE

        // Offer the API download only when the selected host has validated credentials
        try {
            val sharedPref = getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            // Any host other than bravero falls to the drararen check, which needs a login as
            // well as a key.
            if (selectedHost == "bravero") {
                val apiKey = sharedPref.getString("bravero_api_key", "") ?: ""
                val validated = sharedPref.getBoolean("bravero_api_validated", false)
                if (apiKey.isNotEmpty() && validated) {
                    binding.addToMyFilesButton.visibility = View.VISIBLE
                } else {
                    binding.addToMyFilesButton.visibility = View.GONE
                }
            } else {
                val apiLogin = sharedPref.getString("drararen_api_login", "") ?: ""
                val apiKey = sharedPref.getString("drararen_api_key", "") ?: ""
                val validated = sharedPref.getBoolean("drararen_api_validated", false)
                if (apiLogin.isNotEmpty() && apiKey.isNotEmpty() && validated) {
                    binding.addToMyFilesButton.visibility = View.VISIBLE
                } else {
                    binding.addToMyFilesButton.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // Any failure while reading preferences hides the button, the same result as missing
            // credentials.
            AppLog.w("Error checking API credentials: ", e.message, "MainActivity", e)
            binding.addToMyFilesButton.visibility = View.GONE
        }

        // Both UI actions run on the main thread after this method returns; the second is queued
        // 150 ms after the first.
        binding.scrollView.post(UiActionRunnable(this, 4))
        binding.scrollView.postDelayed(UiActionRunnable(this, 5), 150L)
    }

    /** Shows the extracted [link]'s title and thumbnail on the video card. */
    fun bindVideoInfo(link: DownloadLink) {
        showVideoInfo(VideoInfo(link.title, link.thumbnailUrl))
    }

    /**
     * The runtime permissions the app asks for: video access from Android 13 and the storage
     * permissions before it (the ones MainLayoutHandler checks), and notifications from Android 13.
     */
    fun runtimePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS exists only from API 33, which is why it sits in this branch.
            arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

    /**
     * Lists the promo config's apps in the main layout; a tap opens the app's link. The section
     * stays hidden while there is no app to show.
     */
    fun displayApps() {
        val container = binding.appsContainer
        // Clearing first lets repeated calls rebuild the list instead of appending duplicate rows.
        container.removeAllViews()
        val apps = promoConfig.apps
        for (app in apps) {
            // With attachToRoot false, inflate returns the row itself, which addView attaches
            // below once it is filled in.
            val row = layoutInflater.inflate(R.layout.item_promo_app, container, false)
            row.findViewById<TextView>(R.id.promo_app_name).text = app.name
            val icon = row.findViewById<ImageView>(R.id.promo_app_icon)
            val request = ImageRequest.Builder(this)
                .data(app.icon)
                .target(icon)
                .placeholder(android.R.drawable.sym_def_app_icon)
                .error(android.R.drawable.sym_def_app_icon)
                .build()
            Coil.imageLoader(this).enqueue(request)
            row.setOnClickListener { openPromoApp(app) }
            container.addView(row)
        }
        binding.appsSection.visibility = if (apps.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun openPromoApp(app: AppInfo) {
        try {
            // The link opens in whichever app handles it. A URL that no app handles throws, for
            // example ActivityNotFoundException, which lands in the catch.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.url)))
        } catch (e: Exception) {
            AppLog.w("Error opening app link: ", e.message, "MainActivity", e)
            Toast.makeText(this, getString(R.string.error_cannot_open_store), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hands the download to DownloadService with the current fileCode (an empty string when none
     * is set) and thumbnailUrl, which may be null.
     */
    fun startDownload(videoUrl: String) {
        val intent = Intent(this, DownloadService::class.java)
        intent.putExtra("video_url", videoUrl)
        intent.putExtra("file_code", fileCode ?: "")
        intent.putExtra("thumbnail_url", thumbnailUrl)
        // From Android 8.0, background apps can't start ordinary services, so the service starts
        // as a foreground one. The platform then expects it to call startForeground soon after it
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
        Toast.makeText(this, getString(R.string.download_started), Toast.LENGTH_SHORT).show()
    }

    /**
     * Clears the current video's state and hides its card; onBackPressed performs the same steps
     * inline.
     */
    fun resetState() {
        binding.videoCard.visibility = View.GONE
        fileCode = null
        // Resetting to the default site keeps later requests on the drararen base until a new
        // video sets another.
        siteUrl = "https://drararen.com"
        thumbnailUrl = null
    }
    
    /**
     * Hides any earlier result and shows the progress bar before the resolver runs. The coroutine
     * belongs to lifecycleScope, so it is cancelled if the activity is destroyed.
     */
    fun loadVideoFromUrl(url: String) {
        binding.videoCard.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        
        // Resolve the redirect in the background
        lifecycleScope.launch(block = RedirectResolver(this, url))
    }

    /**
     * Unlike loadVideoFromUrl, this also disables the analyze button and shows the loading label
     * on it while the API resolver runs.
     */
    fun loadApiVideo(url: String) {
        // Set URL to input field
        binding.urlEditText.setText(url)

        // Disable download button
        binding.analyzeButton.isEnabled = false
        binding.analyzeButton.text = getString(R.string.loading)

        // Show loading indicator
        binding.progressBar.visibility = View.VISIBLE

        // Resolve the redirect in the background
        lifecycleScope.launch(block = ApiRedirectResolver(this, url))
    }
    
    /**
     * Counts one attempt and starts an extraction for fileCode. Trace with maxRetries 5: calls one
     * to five raise downloadRetries to 1 through 5, and each launches VideoUrlExtractionTask, with
     * calls two to five also posting UI action 1. The sixth call finds 5 >= 5 and only posts
     * action 0.
     */
    fun tryDownload(fileCode: String) {
        // Once downloads have used all their attempts, stop and show the exhausted state instead of
        // starting another extraction.
        if (downloadRetries >= maxRetries) {
            runOnUiThread(UiActionRunnable(this, 0))
            return
        }
        // The counter is incremented before launching, so it already includes the attempt now
        // running.
        downloadRetries++

        
        if (downloadRetries > 1) {
            runOnUiThread(UiActionRunnable(this, 1))
        }
        
        // Use coroutine to extract video URL from web page
        lifecycleScope.launch(block = VideoUrlExtractionTask(this, fileCode))
    }

    
    /**
     * Follows the same pattern as tryDownload. Play attempts two to five also post action 3, and
     * once playRetries reaches 5 the next call posts action 2 and stops.
     */
    fun tryPlay(fileCode: String) {
        // Same budget rule as tryDownload, with its own counter so one flow's failures don't use
        // up the other's attempts.
        if (playRetries >= maxRetries) {
            runOnUiThread(UiActionRunnable(this, 2))
            return
        }
        playRetries++

        
        if (playRetries > 1) {
            runOnUiThread(UiActionRunnable(this, 3))
        }
        
        // Use coroutine for video extraction with retry
        lifecycleScope.launch(block = VideoExtractionRetryTask(this, fileCode))
    }

    
    /**
     * A user-started retry: zeroing the counter gives it five fresh attempts, and the button is
     * disabled with the loading label so it can't be tapped again during the attempt.
     */
    fun retryDownload(fileCode: String) {
        downloadRetries = 0
        binding.downloadButton.isEnabled = false
        binding.downloadButton.text = getString(R.string.loading)
        tryDownload(fileCode)
    }

    /**
     * Filters a remote announcement through five checks, each posting its own UI action, 6 to 10,
     * when it fails: a null object, enabled false or absent, a missing id or text, an
     * already-dismissed id, and no message found. runOnUiThread lets this be called off the main
     * thread; on the main thread the action runs at once.
     */
    fun showAnnouncement(announcement: JSONObject?) {
        if (announcement == null) {
            runOnUiThread(UiActionRunnable(this, 6))
            return
        }
        
        // A missing enabled key counts as false, so an announcement has to opt in explicitly.
        if (!announcement.optBoolean("enabled", false)) {
            runOnUiThread(UiActionRunnable(this, 7))
            return
        }
        
        val id = announcement.optString("id", "")
        // A missing can_close key counts as true.
        val dismissible = announcement.optBoolean("can_close", true)
        val text = announcement.optJSONObject("text")
        
        if (id.isEmpty() || text == null) {
            runOnUiThread(UiActionRunnable(this, 8))
            return
        }
        
        // Check if already dismissed
        val sharedPref = getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        val dismissedId = sharedPref.getString("dismissed_announcement_id", "")
        // The saved dismissal applies only to dismissible announcements, so a non-dismissible one
        // is shown even when its id matches the saved one.
        if (dismissible && dismissedId == id) {
            runOnUiThread(UiActionRunnable(this, 9))
            return
        }
        
        // Get localized message
        val systemLanguage = java.util.Locale.getDefault().language
        val languageCode = run {
            val localePrefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            // Prefers the language saved under this key and falls back to the system language when
            // none is stored.
            localePrefs.getString("Locale.Helper.Selected.Language", systemLanguage) ?: java.util.Locale.getDefault().language
        }
        var message = text.optString(languageCode, "")
        
        // Java's Locale has long reported Indonesian as "in", while data may use "id", so each
        // code is tried in place of the other.
        if (message.isEmpty()) {
            // Try fallbacks
            if (languageCode == "in") message = text.optString("id", "")
            else if (languageCode == "id") message = text.optString("in", "")
        }
        // English comes next, then the first key the text object yields. For text {"fr":
        // "Bonjour"} with language de, the French message is shown.
        if (message.isEmpty()) message = text.optString("en", "")
        if (message.isEmpty()) {
            // Get any available message
            val keys = text.keys()
            if (keys.hasNext()) message = text.optString(keys.next(), "")
        }
        
        if (message.isEmpty()) {
            runOnUiThread(UiActionRunnable(this, 10))
            return
        }
        
        // Passes the preferences and the id to the runnable along with the message and the
        // dismissible flag.
        runOnUiThread(AnnouncementRunnable(this, message, dismissible, sharedPref, id))
    }
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)

        // Returning true lets the inflated menu be displayed.
        return true
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every handled item returns true; other ids go to the superclass.
        return when (item.itemId) {
            R.id.action_about -> {
                val version = getAppVersion()
                val appName = getString(R.string.app_name)
                
                // Create app information content
                val websiteUrl = promoConfig.websiteUrl ?: "https://app.videoapp.example/"
                val message = """
                    $appName $version
                    
                    A simple and efficient Drararen downloader for Android.
                    
                    🌐 More apps: $websiteUrl
                """.trimIndent()
                
                // The dialog text comes from the about_dialog_message resource, filled with name,
                // version, description and website in that order.
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.about))
                    .setMessage(getString(R.string.about_dialog_message, appName, version, getString(R.string.about_description), websiteUrl))
                    .setPositiveButton(getString(R.string.ok), null)
                    .show()
                true
            }
            R.id.action_terms -> {
                val version = getAppVersion()
                val appName = getString(R.string.app_name)
                
                // Create terms of service content
                val message = """
                    Terms of Service for $appName $version
                    
                    Last updated: ${SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())}
                    
                    Acceptance of Terms:
                    By using $appName, you agree to these terms and conditions.
                    
                    Use of the App:
                    • Use the app responsibly and legally
                    • Respect copyright laws
                    • Do not use for illegal activities
                    
                    Limitations:
                    • App is provided "as is"
                    • No warranty of any kind
                    • Use at your own risk
                    
                    Changes to Terms:
                    • Terms may be updated without notice
                    • Continued use constitutes acceptance
                    • App may be updated without notice
                    
                    By using this app, you agree to these terms and conditions.
                """.trimIndent()
                
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.terms_of_service))
                    .setMessage(getString(R.string.terms_of_service_message))
                    .setPositiveButton(getString(R.string.ok), null)
                    .show()
                true
            }
            R.id.action_privacy -> {
                val version = getAppVersion()
                val appName = getString(R.string.app_name)
                
                // Create proper Privacy Policy content
                val message = """
                    Privacy Policy for $appName $version
                    
                    Last updated: ${SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())}
                    
                    Information We Collect:
                    • No personal data is collected
                    • URLs are processed locally on your device
                    • Download history is stored locally on your device
                    
                    How We Use Information:
                    • URLs are used only for downloading videos
                    • No data is sent to external servers
                    • All processing happens on your device
                    
                    Data Security:
                    • All data remains on your device
                    • No internet transmission of personal data
                    • Local storage only
                    
                    For detailed privacy information and data handling practices, visit our privacy policy page:
                    https://app.videoapp.example/privacy/streamtapedownloaderpro/
                """.trimIndent()
                
                // This dialog shows the text built above, with its title and button given as
                // literal strings rather than resources.
                AlertDialog.Builder(this)
                    .setTitle("Privacy Policy")
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show()
                true
            }
            R.id.action_share_app -> {
                try {
                    Analytics.logEvent("app_shared", null)
                    Analytics.logShare("share_app", "main_activity")
                    val version = getAppVersion()
                    val packageName = packageName
                    
                    // Play Store URL from the promo config, else the default store link
                    val dynamicPlayStoreUrl = promoConfig.apps.find { app -> app.packageName == packageName }?.url
                        ?: "https://play.google.com/store/apps/details?id=$packageName"
                    
                    // Website URL from the promo config, else the default
                    val dynamicWebsiteUrl = promoConfig.websiteUrl ?: "https://app.videoapp.example/"
                    
                    val shareText = """
                📱 ${getString(R.string.app_name)} $version
                
                🎥 A simple and efficient Drararen downloader for Android!
                
                ✨ Features:
                • Download videos from Drararen
                • Support all Drararen domains
                • Built-in video player
                • Download progress tracking
                • Manage your downloads
                
                📱 Download from Google Play Store:
                $dynamicPlayStoreUrl
                
                🌐 More apps: $dynamicWebsiteUrl
                
                Download ${getString(R.string.app_name)} now and enjoy seamless video downloading! 🚀
                
                #QuameRo #Bravero #Drararen #VideoDownloader #Android #Videoapp
            """.trimIndent()
                    
                    val shareIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, shareText)
                        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    }
                    // Wrapping the intent in a chooser shows the picker every time instead of
                    // going straight to a saved default app.
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app)))
                } catch (e: Exception) {
                    AppLog.w("Error sharing app: ", e.message, "MainActivity", e)
                    Toast.makeText(this, getString(R.string.error_sharing_app), Toast.LENGTH_SHORT).show()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    
    /**
     * Back first closes an open result card and clears the same state resetState clears. Only when
     * no card is showing does it ask to exit, with the yes button handled by
     * MainDialogClickListener with code 2.
     */
    override fun onBackPressed() {
        if (binding.videoCard.visibility == View.VISIBLE) {
            binding.videoCard.visibility = View.GONE
            // Reset state when going back
            fileCode = null
            siteUrl = "https://drararen.com"
            thumbnailUrl = null
        } else {
            // Show exit confirmation dialog
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.exit_title))
                .setMessage(getString(R.string.exit_message))
                .setPositiveButton(getString(R.string.exit_yes), MainDialogClickListener(this, 2))
                .setNegativeButton(getString(R.string.exit_no), null)
                .show()
        }
    }
    
    /**
     * Removes every callback and message still queued on handler, so delayed work posted there
     * does not run against a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        
        // Clean up handlers to prevent memory leaks
        handler.removeCallbacksAndMessages(null)
        

        // The event is logged only when firebaseAnalytics is non-null, and the bundle from an
        // empty ParametersBuilder carries no parameters.
        Analytics.firebaseAnalytics?.logEvent("app_close", ParametersBuilder().bundle)
    }

    /**
     * Runs before onCreate. The context LocaleHelper returns becomes the base, so getString and
     * every layout inflated later use the locale it applies.
     */
    override fun attachBaseContext(newBase: Context) {
        // Attach LocaleHelper to apply any persisted locale
        val ctx = LocaleHelper.onAttach(newBase)
        super.attachBaseContext(ctx)
    }

    /**
     * Static entry points that let callers holding only an activity reference, including Java
     * code, reach the instance methods.
     */
    companion object {
        /** Starts the download service for [videoUrl] with the file code and thumbnail of [activity]. */
        @JvmStatic
        fun startDownloadService(activity: MainActivity, videoUrl: String) {
            activity.startDownload(videoUrl)
        }

        @JvmStatic
        fun bindVideoInfo(activity: MainActivity, link: DownloadLink) {
            activity.bindVideoInfo(link)
        }
    }
}
