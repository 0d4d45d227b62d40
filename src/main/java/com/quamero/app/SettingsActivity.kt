/*
 * Settings screen that fills its views from saved preferences and wires each control to a
 * listener. onCreate reads the fullscreen mode through PreferencesManager, and the API
 * credentials, cached account details and chosen language from the "app_settings" preferences. It
 * then hands the saved state to updateDrararenStatus and updateBraveroStatus, which turn a key, a
 * validated flag and optional account info into status text and card visibility. Buttons share
 * SettingsActionListener and differ only by a numeric action code. The initializing flag stays
 * true until onCreate has finished all of this wiring.
 */
package com.quamero.app

import data.PreferencesManager
import app.core.MenuItemClickListener
import databinding.SettingsBinding
import repository.ApiRepository
import analytics.Analytics
import app.bravero.AccountInfo
import app.bravero.DrararenAccountInfo
import app.ui.BulletFormatter
import app.ui.FullscreenModeListener
import app.ui.LanguageRadioListener
import app.ui.SettingsActionListener
import app.ui.DrararenApiValidator
import app.ui.ValidateApiKeyCoroutine
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import kotlinx.coroutines.coroutineScope
import locale.LocaleHelper
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.view.WindowCompat
import androidx.appcompat.app.AppCompatActivity
import util.AppLog
import java.io.File
import java.util.Locale

class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any view access; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: SettingsBinding
    /**
     * Created in onCreate and read there for the fullscreen-mode setting.
     */
    lateinit var preferencesManager: PreferencesManager

    // Checks the Drararen login and key (SettingsActionListener action 4).
    val drararenApiValidator = DrararenApiValidator()
    val adManager = ApiRepository.getInstance()

    // Flag to track first load
    var initializing = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With decor fitting turned off, content draws behind the system bars, so padding comes
        // only from the insets listener set on binding.root.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Built after setContentView because it is first needed when the fullscreen radio buttons
        // are restored.
        preferencesManager = PreferencesManager(this)

        // Set status bar color
        window.statusBarColor = ContextCompat.getColor(this, R.color.md_theme_light_background)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.md_theme_light_surface)

        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // False asks for light status-bar icons, which suit the colours set just above.
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false

        // Setup layout with insets
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, MenuItemClickListener(this, 2))

        // Setup toolbar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Initialize analytics
        Analytics.initialize(this)
        Analytics.logScreen("settings_activity")

        // Setup ad banner
        try {
            // The banner is attached to binding.fab; any exception is only logged, so the rest of
            // the screen still loads.
            adManager.loadBanner(binding.fab, this)
        } catch (e: Exception) {
            AppLog.warn("Error setting up banner ad: ", e.message, "SettingsActivity", e)
        }

        // Set download path
        try {
            // Only the path text is shown here; no directory is created. For example, with a
            // downloads directory of /storage/emulated/0/Download this displays
            // /storage/emulated/0/Download/QuameRo, the same path as the fallback below.
            val downloadsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )
            val appDir = File(downloadsDir, "QuameRo")
            binding.downloadPathText.text = appDir.absolutePath
        } catch (e: Exception) {
            AppLog.warn("Error getting download path: ", e.message, "SettingsActivity", e)
            // Shown when the public Downloads directory cannot be resolved.
            binding.downloadPathText.text = "/storage/emulated/0/Download/QuameRo"
        }

        // Set up notes - get from string resources
        val noteStrings = listOf(
            getString(R.string.note_1),
            getString(R.string.note_2),
            getString(R.string.note_3),
            getString(R.string.note_4),
            getString(R.string.note_5)
        )
        // Each of the five note strings passes through BulletFormatter, and the results are joined
        // with newlines, so five notes become five lines.
        val notes = noteStrings.joinToString("\n", transform = BulletFormatter())
        binding.notesText.text = notes

        // Set app version and name dynamically
        try {
            // Flags 0 requests only basic package data, which is enough for versionName.
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val appName = getString(R.string.app_name)
            val versionName = packageInfo.versionName
            
            binding.appNameText.text = appName
            binding.versionText.text = getString(R.string.version_format, versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("SettingsActivity", "Error getting app info: " + e.message, e)
            binding.appNameText.text = getString(R.string.app_name)
            // If the package lookup fails, the version line shows "1.0" instead.
            binding.versionText.text = getString(R.string.version_format, "1.0")
        }

        // Action code 3 selects this button's behaviour inside SettingsActionListener.
        binding.actionButton3.setOnClickListener(SettingsActionListener(this, 3))

        // Fullscreen mode settings
        val fullscreenMode = preferencesManager.sharedPreferences.getString(
            "fullscreen_mode", "portrait"
        ) ?: "portrait"

        // A stored value other than "portrait" or "landscape" leaves both radio buttons unchecked.
        if (fullscreenMode == "portrait") {
            binding.radioFullscreenPortrait.isChecked = true
        } else if (fullscreenMode == "landscape") {
            binding.radioFullscreenLandscape.isChecked = true
        }

        // The listener is attached after the saved choice is checked, so restoring the selection
        // does not fire it.
        binding.fullscreenModeGroup.setOnCheckedChangeListener(FullscreenModeListener(this))

        // API - Drararen Settings
        val apiPrefs = getSharedPreferences("app_settings", MODE_PRIVATE)
        // Empty-string defaults, plus the elvis fallback, keep login and key non-null for
        // updateDrararenStatus.
        val apiLogin = apiPrefs.getString("drararen_api_login", "") ?: ""
        val apiKey = apiPrefs.getString("drararen_api_key", "") ?: ""
        val apiValidated = apiPrefs.getBoolean("drararen_api_validated", false)

        binding.etDrararenApiLogin.setText(apiLogin)
        binding.etDrararenApiKey.setText(apiKey)

        // Update API status display with saved validation state
        val savedAccount = apiPrefs.getString("drararen_account_email", null)
        val savedSignup = apiPrefs.getString("drararen_account_signup_at", null)
        // Account info is rebuilt only when both the email and the signup time were saved; its
        // first field is left empty.
        val accountInfo = if (savedAccount != null && savedSignup != null) {
            DrararenAccountInfo("", savedAccount, savedSignup)
        } else null
        // For example, login "a", key "b", validated true but no saved email gives "connected"
        // with the account card hidden.
        updateDrararenStatus(apiLogin, apiKey, apiValidated, accountInfo)

        // API action buttons
        binding.btnValidateDrararen.setOnClickListener(SettingsActionListener(this, 4))
        // Action code 5 for the second Drararen button.
        binding.actionButton5.setOnClickListener(SettingsActionListener(this, 5))

        // API - Bravero Settings
        val braveroPrefs = getSharedPreferences("app_settings", MODE_PRIVATE)
        // Reads the same "app_settings" file as the Drararen block.
        val braveroApiKey = braveroPrefs.getString("bravero_api_key", "") ?: ""
        val braveroApiValidated = braveroPrefs.getBoolean("bravero_api_validated", false)

        binding.etBraveroApiKey.setText(braveroApiKey)

        // Update Bravero status display with saved validation state
        val savedBraveroAccount = braveroPrefs.getString("bravero_account_email", null)
        val savedBraveroBalance = braveroPrefs.getString("bravero_account_balance", null)
        val savedBraveroStorageUsed = braveroPrefs.getString("bravero_account_storage_used", null)

        // The card needs email, balance and storage used; a missing storage-left or premium-expiry
        // value falls back to "unlimited" or "never".
        val braveroAccountInfo = if (savedBraveroAccount != null && savedBraveroBalance != null && savedBraveroStorageUsed != null) {
            val savedBraveroStorageLeft = braveroPrefs.getString("bravero_account_storage_left", "unlimited") ?: "unlimited"
            val savedBraveroPremiumExpire = braveroPrefs.getString("bravero_account_premium_expire", "never") ?: "never"
            AccountInfo(savedBraveroAccount, savedBraveroBalance, savedBraveroStorageUsed, savedBraveroStorageLeft, savedBraveroPremiumExpire)
        } else null
        // Also decides whether braveroActionButton is shown.
        updateBraveroStatus(braveroApiKey, braveroApiValidated, braveroAccountInfo)

        // Bravero action buttons
        binding.checkStatusButton.setOnClickListener(SettingsActionListener(this, 0))
        binding.actionButton1.setOnClickListener(SettingsActionListener(this, 1))
        // This button's visibility is later switched by updateBraveroStatus.
        binding.braveroActionButton.setOnClickListener(SettingsActionListener(this, 2))

        // Language setup
        val sysLanguage: String = Locale.getDefault().language
        // Without a saved choice, the system language is used; "en" applies only if getString
        // returns null.
        val localeLanguage: String = this.getSharedPreferences("app_settings", MODE_PRIVATE)
            .getString("Locale.Helper.Selected.Language", sysLanguage) ?: "en"
        
        // Set radio button selection based on locale
        if (localeLanguage == "in") {
            // Only "in" selects Indonesian; any other code, including an unsaved system default
            // such as "fr", checks English.
            binding.indonesianRadio.isChecked = true
        } else {
            binding.englishRadio.isChecked = true
        }

        // The listener receives the language in effect at startup and is attached only after the
        // radio state is set.
        binding.languageGroup.setOnCheckedChangeListener(LanguageRadioListener(
            this, localeLanguage
        ))

        // Mark initialization complete
        initializing = false
    }

    /**
     * The home id is the up arrow enabled on the action bar; it simply closes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context) {
        // Runs before onCreate, so every later getString resolves through the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    /**
     * Checks the Bravero API key; ValidateApiKeyCoroutine saves a valid key with its account and
     * updates the screen. Called from a coroutine on the activity's lifecycle scope.
     */
    suspend fun validateBraveroApi(apiKey: String) = coroutineScope {
        // The scope from coroutineScope is passed in, so this call suspends until any child
        // coroutines started by ValidateApiKeyCoroutine complete.
        ValidateApiKeyCoroutine(this@SettingsActivity, apiKey).invoke(this)
    }

    /**
     * Called from onCreate with saved values; the four branches are checked in order, and the
     * first match wins.
     */
    fun updateDrararenStatus(
        login: String,
        key: String,
        validated: Boolean,
        accountInfo: DrararenAccountInfo?
    ) {
        // A missing login or key shows "not set" whatever the validated flag says.
        if (login.isEmpty() || key.isEmpty()) {
            binding.drararenStatusText.text = getString(R.string.drararen_api_status_not_set)
            binding.drararenAccountCard.visibility = View.GONE
        } else if (validated && accountInfo != null) {
            binding.drararenStatusText.text = getString(R.string.drararen_api_status_connected)
            binding.drararenAccountCard.visibility = View.VISIBLE
            binding.drararenEmailText.text = getString(R.string.drararen_api_account_email_format, accountInfo.email)
            binding.drararenSignupText.text = getString(R.string.drararen_api_account_signup_format, accountInfo.signupAt)
        } else if (validated) {
            binding.drararenStatusText.text = getString(R.string.drararen_api_status_connected)
            binding.drararenAccountCard.visibility = View.GONE
        } else {
            binding.drararenStatusText.text = getString(R.string.drararen_api_status_error)
            binding.drararenAccountCard.visibility = View.GONE
        }
    }

    /**
     * Unlike the Drararen check, only the key is needed here.
     */
    fun updateBraveroStatus(
        key: String,
        validated: Boolean,
        accountInfo: AccountInfo?
    ) {
        // The Bravero action button is shown only while the key is missing or not validated,
        // and hidden once validated.
        if (key.isEmpty()) {
            // The Drararen "not set" and "error" strings and email format are reused for
            // Bravero.
            binding.braveroStatusText.text = getString(R.string.drararen_api_status_not_set)
            binding.braveroAccountCard.visibility = View.GONE
            binding.braveroActionButton.visibility = View.VISIBLE
        } else if (validated && accountInfo != null) {
            binding.braveroStatusText.text = getString(R.string.bravero_api_status_connected)
            binding.braveroAccountCard.visibility = View.VISIBLE
            binding.braveroEmailText.text = getString(R.string.drararen_api_account_email_format, accountInfo.email)
            // Storage and premium fields are stored in AccountInfo but not shown by this method.
            binding.braveroBalanceText.text = getString(R.string.bravero_api_balance_format, accountInfo.balance)
            binding.braveroActionButton.visibility = View.GONE
        } else if (validated) {
            binding.braveroStatusText.text = getString(R.string.bravero_api_status_connected)
            binding.braveroAccountCard.visibility = View.GONE
            binding.braveroActionButton.visibility = View.GONE
        } else {
            binding.braveroStatusText.text = getString(R.string.drararen_api_status_error)
            binding.braveroAccountCard.visibility = View.GONE
            binding.braveroActionButton.visibility = View.VISIBLE
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
