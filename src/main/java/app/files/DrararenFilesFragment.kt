/*
 * Shows one remote folder as a list of its subfolders followed by its files, loaded through
 * DrararenApiService with the login and key stored in the app_settings preferences and cached per
 * folder as JSON in the same preferences. When the view is created, the first screen comes from
 * the in-memory list if there is one, else from the cached list, else from a network load when
 * credentials are stored, else it is a login prompt. Folder taps and the toolbar back button
 * change folderId, cancel the running load and fetch again, so folderId, files, folderNames and
 * isLoading are shared by every load path. A loop on the view's scope calls refresh every ten
 * seconds, and row actions start downloads, copy links or rename through the callbacks and
 * resolvers held here.
 */
package app.files

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import app.R
import app.adapter.FileListAdapter
import repository.ApiRepository
import app.databinding.DrararenFilesBinding
import app.bravero.FolderInfo
import app.bravero.DrararenApiService
import app.drararen.model.DrararenListItem
import app.drararen.model.DrararenFile
import app.ui.RequestTracker
import util.AppLog
import app.drararen.DrararenExtractor
import com.quamero.app.FullscreenVideoActivity
import com.quamero.app.SettingsActivity
import com.quamero.app.service.DownloadService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import java.util.concurrent.TimeUnit

class DrararenFilesFragment : Fragment() {
    
    /**
     * Set in onCreateView and cleared in onDestroyView; every show method and updateToolbar
     * dereference it with !!, so they may only run while the view exists.
     */
    var binding: DrararenFilesBinding? = null
    /**
     * True from the start of a fetchFiles or refresh load until its result is applied on the main
     * thread; both methods return at once while it is set, so a periodic refresh that lands during
     * a load does nothing.
     */
    var isLoading = false
    // The running load, cancelled when another folder is opened.
    private var loadJob: Job? = null
    /**
     * The adapter's backing list, always replaced in place so the adapter keeps the same
     * reference; as a fragment field it outlives onDestroyView, which lets a recreated view show
     * it without loading.
     */
    val files = arrayListOf<DrararenListItem>()
    val selection = DrararenApiService()
    /**
     * The empty string means the root folder; this value picks the folder sent to the API, the
     * cache key and the toolbar title.
     */
    var folderId: String = ""
    /**
     * Maps folder id to display name, filled from the cache, from fetches and from folder taps, so
     * updateToolbar can title a subfolder.
     */
    val folderNames = mutableMapOf<String, String>()
    private var requestTracker: RequestTracker? = null
    
    // Retry mechanism
    var renameAttempts = 0
    /**
     * Counters for requestDownloadLink and renameFile: each call adds one, and a call made once
     * its counter has reached maxAttempts is refused. With maxAttempts 5, calls one to five go
     * out, two to five with a retry toast such as 2 of 5, and a sixth only shows
     * code_action_empty. Taps reset the counter first, so the limit only builds up across repeated
     * calls made without a tap.
     */
    var actionAttempts = 0
    val maxAttempts = 5
    val retryDelayMs = 2000L
    /**
     * All of its queued callbacks and messages are dropped in onDestroyView.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    private val repository = ApiRepository.getInstance()
    private var concurrency = 3
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .build()
    val excludedCategories = setOf("Subtitles", "Thumbnails")
    
    lateinit var adapter: FileListAdapter

    // Extracts a file's stream URL for VideoUrlResolver.
    val drararenExtractor = DrararenExtractor()

    // Runs what the resolvers hand back on the host activity's main thread.
    val activityRunner = ActivityRunner()

    /**
     * Takes the download link DownloadUrlResolver resolved, with the file's name and id, to the
     * download service.
     */
    val onDownloadClicked: ((Any, String, String) -> Unit)? = { link, name, fileId ->
        val ctx = context
        actionAttempts = 0
        if (ctx != null) {
            // The link is passed as its toString, and the title drops only the last extension:
            // "clip.part1.mp4" gives "clip.part1", while a name with no dot stays whole.
            val intent = Intent(ctx, DownloadService::class.java).apply {
                putExtra("video_url", link.toString())
                putExtra("file_code", fileId)
                putExtra("title", name.substringBeforeLast('.'))
            }
            // From Android O on, a service that may be started while the app is in the background
            // has to be started as a foreground service; older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(intent) else ctx.startService(intent)
            Toast.makeText(ctx, ctx.getString(R.string.download_started), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the player on the stream URL VideoUrlResolver extracted for a file.
     */
    val onPlayVideo: ((String, String, Context) -> Unit)? = { videoUrl, fileId, ctx ->
        val intent = Intent(ctx, FullscreenVideoActivity::class.java).apply {
            // Only the URL and the file id go to the player; ctx only builds the intent, while the
            // fragment's own startActivity launches it, so the fragment must still be attached.
            putExtra("extra_video_url", videoUrl)
            putExtra("extra_file_code", fileId)
        }
        startActivity(intent)
    }
    
    /**
     * Rebuilds the list from the JSON array saveCache wrote for the current folderId and records
     * each cached folder's name in folderNames. Returns null with no context, no entry, an empty
     * entry or any parse error such as a missing required field; an item whose type is neither
     * file nor folder is dropped.
     */
    private fun loadCache(): List<DrararenListItem>? {
        val ctx = context ?: return null
        try {
            val prefs = ctx.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
            val cacheKey = "drararen_files_cache_$folderId"
            // The key holds folderId, so the root folder is stored as "drararen_files_cache_"
            // with nothing after it, and every subfolder gets its own entry.
            val cacheJson = prefs.getString(cacheKey, null) ?: return null
            if (cacheJson.isEmpty()) {
                return null
            }
            
            val jsonArray = org.json.JSONArray(cacheJson)
            val cachedFiles = mutableListOf<DrararenListItem>()
            
            for (i in 0 until jsonArray.length()) {
                val itemObj = jsonArray.getJSONObject(i)
                val type = itemObj.getString("type")
                
                if (type == "file") {
                    val fileObj = itemObj.getJSONObject("file")
                    // saveCache writes a null link, linkid or convert as an empty string, so after
                    // a round trip these come back as empty strings, not null.
                    val file = DrararenFile(
                        name = fileObj.getString("name"),
                        size = fileObj.getLong("size"),
                        link = fileObj.optString("link", null),
                        createdAt = fileObj.getLong("created_at"),
                        downloads = fileObj.getInt("downloads"),
                        linkId = fileObj.optString("linkid", null),
                        convert = fileObj.optString("convert", null)
                    )
                    cachedFiles.add(DrararenListItem.FileItem(file))
                } else if (type == "folder") {
                    val folderObj = itemObj.getJSONObject("folder")
                    val folder = FolderInfo(
                        id = folderObj.getString("id"),
                        name = folderObj.getString("name")
                    )
                    cachedFiles.add(DrararenListItem.FolderItem(folder))
                    folderNames[folder.id] = folder.name
                }
            }
            return cachedFiles
        } catch (e: Exception) {
            AppLog.w("Error loading from cache: ", e.message, "DrararenFilesFragment", e)
            return null
        }
    }
    
    /**
     * Writes the list as a JSON array of objects with a type and a file or folder object, under
     * the key for the current folderId, replacing the earlier entry; apply stores it without
     * waiting. If an exception stops it before the write, it is logged and the old entry stays.
     */
    private fun saveCache(files: List<DrararenListItem>) {
        val ctx = context ?: return
        try {
            val prefs = ctx.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
            val cacheKey = "drararen_files_cache_$folderId"
            val jsonArray = org.json.JSONArray()
            
            for (file in files) {
                val itemObj = org.json.JSONObject()
                when (file) {
                    is DrararenListItem.FileItem -> {
                        itemObj.put("type", "file")
                        val fileObj = org.json.JSONObject().apply {
                            put("name", file.file.name)
                            put("size", file.file.size)
                            put("link", file.file.link ?: "")
                            put("created_at", file.file.createdAt)
                            put("downloads", file.file.downloads)
                            put("linkid", file.file.linkId ?: "")
                            put("convert", file.file.convert ?: "")
                        }
                        itemObj.put("file", fileObj)
                    }
                    is DrararenListItem.FolderItem -> {
                        itemObj.put("type", "folder")
                        val folderObj = org.json.JSONObject().apply {
                            put("id", file.folder.id)
                            put("name", file.folder.name)
                        }
                        itemObj.put("folder", folderObj)
                    }
                }
                jsonArray.put(itemObj)
            }
            
            prefs.edit().putString(cacheKey, jsonArray.toString()).apply()
        } catch (e: Exception) {
            AppLog.w("Error saving to cache: ", e.message, "DrararenFilesFragment", e)
        }
    }
    
    /**
     * Loads the current folder from the API and leaves the shown list alone until the result
     * arrives, then replaces it, caches it and marks the folder loaded. Folders are requested
     * first and placed before files; a response whose status is not 200 or that has no result adds
     * nothing, so only thrown exceptions reach showError.
     */
    private fun fetchFiles() {
        // The isLoading flag prevents overlapping loads. It is only cleared inside the isAdded
        // check; a load cancelled with the view is cleared in onDestroyView.
        if (isLoading) return
        
        val ctx = context ?: return
        val prefs = ctx.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
        val login = prefs.getString("drararen_api_login", "") ?: ""
        val key = prefs.getString("drararen_api_key", "") ?: ""
        
        // Both values must be non-empty; unlike the first load in onViewCreated, the
        // drararen_api_validated flag is not checked here.
        if (login.isEmpty() || key.isEmpty()) {
            showLoginPrompt()
            return
        }
        
        isLoading = true
        showLoading()
        
        // The job runs on the view lifecycle's scope, so destroying the view cancels it; loadJob
        // keeps it so that a folder change can cancel it.
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val freshFiles = mutableListOf<DrararenListItem>()
                // listFiles still runs when listFolders fails or returns no result, so a folder
                // can show only its files or only its subfolders.
                val listFoldersResponse = selection.listFolders(login, key, folderId)
                if (listFoldersResponse.status == 200 && listFoldersResponse.result != null) {
                    for (folder in listFoldersResponse.result.folders ?: emptyList()) {
                        freshFiles.add(DrararenListItem.FolderItem(folder))
                        folderNames[folder.id] = folder.name
                    }
                }
                val listFilesResponse = selection.listFiles(login, key, folderId)
                if (listFilesResponse.status == 200 && listFilesResponse.result != null) {
                    for (file in listFilesResponse.result.files ?: emptyList()) {
                        freshFiles.add(DrararenListItem.FileItem(file))
                    }
                }
                withContext(Dispatchers.Main) {
                    if (isAdded && !isDetached) {
                        files.clear()
                        files.addAll(freshFiles)
                        adapter.notifyDataSetChanged()
                        saveCache(freshFiles)
                        // This flag is set to true here and to false by refresh.
                        prefs.edit().putBoolean("drararen_files_loaded_$folderId", true).apply()
                        isLoading = false
                        
                        if (files.isEmpty()) {
                            showEmptyState()
                        } else {
                            showFileList()
                        }
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (isAdded && !isDetached) {
                        isLoading = false
                        // The fallback, error_fetch_files filled with an empty argument, is used
                        // only when the exception has no message.
                        showError(e.message ?: ctx.getString(R.string.error_fetch_files, ""))
                    }
                }
                AppLog.e("Error fetching files in fetchFiles: ${e.message}", "DrararenFilesFragment", e)
            }
        }
    }
    
    /**
     * Runs the same load as fetchFiles, but first empties the shown list and removes the folder's
     * cache entry, so the loading layout stays up until the API answers. It is called from the
     * toolbar refresh item, the ten-second loop and a successful rename; like fetchFiles, it does
     * nothing while isLoading is set or without a context.
     */
    fun refresh() {
        if (isLoading) return
        
        val ctx = context ?: return
        val prefs = ctx.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
        val login = prefs.getString("drararen_api_login", "") ?: ""
        val key = prefs.getString("drararen_api_key", "") ?: ""
        
        if (login.isEmpty() || key.isEmpty()) {
            showLoginPrompt()
            return
        }
        
        // Clear current data
        files.clear()
        adapter.notifyDataSetChanged()
        
        // Clear cache
        val cacheKey = "drararen_files_cache_$folderId"
        // The entry is removed before the request, so a refresh that fails or is cancelled leaves
        // no cache for this folder, and the next view creation falls through to the credentials
        // check.
        prefs.edit().remove(cacheKey).putBoolean("drararen_files_loaded_$folderId", false).apply()
        
        isLoading = true
        showLoading()
        
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val freshFiles = mutableListOf<DrararenListItem>()
                val listFoldersResponse = selection.listFolders(login, key, folderId)
                if (listFoldersResponse.status == 200 && listFoldersResponse.result != null) {
                    for (folder in listFoldersResponse.result.folders ?: emptyList()) {
                        freshFiles.add(DrararenListItem.FolderItem(folder))
                        folderNames[folder.id] = folder.name
                    }
                }
                val listFilesResponse = selection.listFiles(login, key, folderId)
                if (listFilesResponse.status == 200 && listFilesResponse.result != null) {
                    for (file in listFilesResponse.result.files ?: emptyList()) {
                        freshFiles.add(DrararenListItem.FileItem(file))
                    }
                }
                
                withContext(Dispatchers.Main) {
                    if (isAdded && !isDetached) {
                        files.clear()
                        files.addAll(freshFiles)
                        adapter.notifyDataSetChanged()
                        saveCache(freshFiles)
                        prefs.edit().putBoolean("drararen_files_loaded_$folderId", true).apply()
                        isLoading = false
                        if (files.isEmpty()) {
                            showEmptyState()
                        } else {
                            showFileList()
                        }
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (isAdded && !isDetached) {
                        isLoading = false
                        // The fallback is error_refresh filled with an empty argument, used only
                        // when the exception has no message.
                        showError(e.message ?: ctx.getString(R.string.error_refresh, ""))
                    }
                }
                AppLog.e("Error fetching files in refresh: ${e.message}", "DrararenFilesFragment", e)
            }
        }
    }
    
    /**
     * Counts an attempt against maxAttempts, then runs DownloadUrlResolver on the view's scope
     * with the application context. An exception thrown by resolve is logged and resets
     * actionAttempts, but only while the fragment is attached; no toast is shown for it here.
     */
    private fun requestDownloadLink(file: DrararenFile, fileKey: String) {
        // Returns before counting anything when the fragment is not attached.
        if (!isAdded || isDetached) return
        
        val ctx = context ?: return
        
        if (actionAttempts >= maxAttempts) {
            Toast.makeText(ctx, ctx.getString(R.string.code_action_empty), Toast.LENGTH_LONG).show()
            return
        }
        
        actionAttempts++
        
        if (actionAttempts > 1) {
            Toast.makeText(ctx, ctx.getString(R.string.retry_attempt, actionAttempts, maxAttempts), Toast.LENGTH_SHORT).show()
        }
        
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The resolver asks for the ticket, waits, gets the file link and starts the
                // download (onDownloadClicked); a failure is retried through RetryDownloadLink.
                DownloadUrlResolver(this@DrararenFilesFragment, ctx.applicationContext, fileKey, file).resolve()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (isAdded && !isDetached) {
                        actionAttempts = 0
                    }
                }
                
                AppLog.e("Error requesting download link: ${e.message}", "DrararenFilesFragment", e)
            }
        }
    }
    
    /**
     * Sends a rename with the stored credentials; on success it reloads the folder through
     * refresh, which is skipped if a load is still running. Each outcome that reaches the main
     * thread while the fragment is attached resets renameAttempts to 0, so the counter only grows
     * across calls whose result never arrives.
     */
    private fun renameFile(fileId: String, newName: String) {
        if (!isAdded || isDetached) return
        
        val ctx = context ?: return
        
        if (renameAttempts >= maxAttempts) {
            Toast.makeText(ctx, ctx.getString(R.string.code_action_empty), Toast.LENGTH_LONG).show()
            return
        }
        
        renameAttempts++
        
        if (renameAttempts > 1) {
            Toast.makeText(ctx, ctx.getString(R.string.retry_attempt, renameAttempts, maxAttempts), Toast.LENGTH_SHORT).show()
        }
        
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val prefs = ctx.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                // The credentials are read again here, with empty strings for missing values, and
                // unlike the load paths they are not checked before the request.
                val response = selection.renameFile(
                    prefs.getString("drararen_api_login", "") ?: "",
                    prefs.getString("drararen_api_key", "") ?: "",
                    fileId,
                    newName
                )
                
                if (response.status == 200) {
                    withContext(Dispatchers.Main) {
                        if (isAdded && !isDetached) {
                            renameAttempts = 0
                            Toast.makeText(ctx, ctx.getString(R.string.success_render_download), Toast.LENGTH_SHORT).show()
                            refresh()
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        if (isAdded && !isDetached) {
                            renameAttempts = 0
                            // error_code_action takes two arguments here: the server message or an
                            // empty string, then an empty string.
                            Toast.makeText(ctx, ctx.getString(R.string.error_code_action, response.message ?: "", ""), Toast.LENGTH_SHORT).show()
                        }
                    }
                    
                    AppLog.e("Error renaming file: ${response.message}", "DrararenFilesFragment")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (isAdded && !isDetached) {
                        renameAttempts = 0
                        Toast.makeText(ctx, ctx.getString(R.string.error_refresh, ""), Toast.LENGTH_SHORT).show()
                    }
                }
                
                AppLog.e("Error renaming file: ${e.message}", "DrararenFilesFragment", e)
            }
        }
    }
    
    /**
     * Loading has no layout of its own: it hides the list and the login prompt and shows the empty
     * layout, the same views that showEmptyState and showError show.
     */
    private fun showLoading() {
        binding!!.loginLayout.visibility = View.GONE
        binding!!.recyclerView.visibility = View.GONE
        binding!!.emptyLayout.visibility = View.VISIBLE
    }
    
    /**
     * Switches to the empty layout and shows the message as a toast; without a context it changes
     * nothing, not even the layout.
     */
    fun showError(message: String) {
        val ctx = context ?: return
        binding!!.loginLayout.visibility = View.GONE
        binding!!.recyclerView.visibility = View.GONE
        binding!!.emptyLayout.visibility = View.VISIBLE
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
    }
    
    /**
     * Each call sets the login button's click listener again, replacing the previous one.
     */
    private fun showLoginPrompt() {
        binding!!.loginLayout.visibility = View.VISIBLE
        binding!!.recyclerView.visibility = View.GONE
        binding!!.emptyLayout.visibility = View.GONE
        // The login and key are entered in Settings, which opens over the My Files screen.
        binding!!.loginButton.setOnClickListener {
            startActivity(Intent(requireContext(), SettingsActivity::class.java))
        }
    }
    
    fun showEmptyState() {
        binding!!.loginLayout.visibility = View.GONE
        binding!!.recyclerView.visibility = View.GONE
        binding!!.emptyLayout.visibility = View.VISIBLE
    }
    
    /**
     * Shows only the list; showFileList sets the same three views in the same way.
     */
    private fun showList() {
        binding!!.loginLayout.visibility = View.GONE
        binding!!.recyclerView.visibility = View.VISIBLE
        binding!!.emptyLayout.visibility = View.GONE
    }
    
    fun showFileList() {
        binding!!.loginLayout.visibility = View.GONE
        binding!!.recyclerView.visibility = View.VISIBLE
        binding!!.emptyLayout.visibility = View.GONE
    }
    
    /**
     * Inflates the layout and builds DrararenFilesBinding by hand from the root and five views
     * looked up by id. The lookups are nested in a fixed order (empty_layout, login_button,
     * login_layout, recycler_view, toolbar), and the first missing view throws a
     * NullPointerException naming its resource, so the later views are never looked up.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_drararen_files, container, false)
        val firstLayout = v.findViewById<android.widget.LinearLayout?>(R.id.empty_layout)
        if (firstLayout != null) {
            val button = v.findViewById<com.google.android.material.button.MaterialButton?>(R.id.login_button)
            if (button != null) {
                val secondLayout = v.findViewById<android.widget.LinearLayout?>(R.id.login_layout)
                if (secondLayout != null) {
                    val recyclerView = v.findViewById<androidx.recyclerview.widget.RecyclerView?>(R.id.recycler_view)
                    if (recyclerView != null) {
                        val toolbar = v.findViewById<com.google.android.material.appbar.MaterialToolbar?>(R.id.toolbar)
                        if (toolbar != null) {
                            // The layout's root must be a ConstraintLayout; any other root makes
                            // this cast throw a ClassCastException.
                            val root = v as androidx.constraintlayout.widget.ConstraintLayout
                            binding = DrararenFilesBinding(
                                root,
                                firstLayout,
                                button,
                                secondLayout,
                                recyclerView,
                                toolbar
                            )
                            return root
                        }
                        throw NullPointerException("Missing required view with ID: ".concat(v.resources.getResourceName(R.id.toolbar)))
                    }
                    throw NullPointerException("Missing required view with ID: ".concat(v.resources.getResourceName(R.id.recycler_view)))
                }
                throw NullPointerException("Missing required view with ID: ".concat(v.resources.getResourceName(R.id.login_layout)))
            }
            throw NullPointerException("Missing required view with ID: ".concat(v.resources.getResourceName(R.id.login_button)))
        }
        throw NullPointerException("Missing required view with ID: ".concat(v.resources.getResourceName(R.id.empty_layout)))
    }
    
    /**
     * Wires the adapter and toolbar, then picks the first screen: the in-memory list if files
     * survived an earlier view, else the cached list for folderId, else a fetch when credentials
     * are stored and validated, else the login prompt. It ends by starting the ten-second refresh
     * loop.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Initialize request tracker
        requestTracker = RequestTracker()
        
        // Setup RecyclerView
        adapter = FileListAdapter(
            files,
            { folder ->
                folderNames[folder.id] = folder.name
                // folderId changes before updateToolbar and fetchFiles, so the title, the request
                // and the cache key all use the new folder.
                folderId = folder.id
                updateToolbar()
                files.clear()
                adapter.notifyDataSetChanged()
                // fetchFiles returns at once while isLoading is set, so the flag is cleared here
                // after the old load is cancelled.
                loadJob?.cancel()
                isLoading = false
                fetchFiles()
            },
            { file ->
                actionAttempts = 0
                // A tap starts a fresh series of attempts; a missing linkId is sent as an empty
                // key.
                requestDownloadLink(file, file.linkId ?: "")
            },
            { file ->
                val ctx = context
                if (ctx != null) {
                    val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                    // The clip is labelled with the file name, and a null link copies an empty
                    // string.
                    clipboard.setPrimaryClip(android.content.ClipData.newPlainText(file.name, file.link ?: ""))
                }
            },
            { file ->
                renameAttempts = 0
                // The file's current name is passed as the new name, and a missing linkId as an
                // empty id.
                renameFile(file.linkId ?: "", file.name)
            }
        )
        
        binding!!.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@DrararenFilesFragment.adapter
        }
        
        // Setup toolbar; navigating back returns to the root folder
        binding!!.toolbar.setNavigationOnClickListener {
            // Only acts inside a subfolder, and from any depth it goes straight to the root, not
            // to the parent folder.
            if (folderId.isNotEmpty()) {
                folderId = ""
                updateToolbar()
                files.clear()
                adapter.notifyDataSetChanged()
                loadJob?.cancel()
                isLoading = false
                fetchFiles()
            }
        }
        
        // Set the menu
        binding!!.toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                // Returning true marks the item as handled; any other item returns false and is
                // left to the default handling.
                R.id.action_refresh -> {
                    refresh()
                    true
                }
                else -> false
            }
        }
        
        updateToolbar()
        
        // Files may already be loaded
        val hasPreloadedFiles = files.isNotEmpty()
        
        if (!hasPreloadedFiles) {
            // Try to load from cache
            val cachedFiles = loadCache()
            // An empty cached list counts as no cache and falls through to the credentials check.
            // Cached data is shown without a network request, and the refresh loop reloads it
            // about ten seconds later.
            if (cachedFiles != null && cachedFiles.isNotEmpty()) {
                files.clear()
                files.addAll(cachedFiles)
                adapter.notifyDataSetChanged()
                showList()
                if (files.isEmpty()) {
                    showEmptyState()
                } else {
                    showFileList()
                }
            } else {
                // No loaded files or cache, check if we have API credentials
                val ctx = context
                if (ctx != null) {
                    try {
                        val prefs = ctx.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
                        val apiLogin = prefs.getString("drararen_api_login", "") ?: ""
                        val apiKey = prefs.getString("drararen_api_key", "") ?: ""
                        val apiValidated = prefs.getBoolean("drararen_api_validated", false)
                        
                        // This first load also needs drararen_api_validated to be true; login and
                        // key alone lead to the login prompt.
                        if (apiLogin.isNotEmpty() && apiKey.isNotEmpty() && apiValidated) {
                            // We have valid API credentials, show the list and fetch files
                            showList()
                            if (files.isEmpty()) {
                                fetchFiles()
                            }
                        } else {
                            // No valid API credentials, show login prompt
                            showLoginPrompt()
                        }
                    } catch (e: Exception) {
                        // Fallback to login prompt on any error
                        showLoginPrompt()
                    }
                }
            }
        } else {
            // Files already loaded
            showList()
        }
        
        // Periodically refresh the file list
        viewLifecycleOwner.lifecycleScope.launch {
            // The loop runs on the view's scope, so it stops when the view is destroyed even if
            // the fragment stays added. Each tick waits 10000 ms and then calls refresh, which
            // hides the list, clears the cache and reloads, or does nothing while a load is
            // running.
            while (this@DrararenFilesFragment.isAdded) {
                delay(10000)
                refresh()
            };
        }
    }
    
    /**
     * The root shows the files title with no navigation icon. A subfolder shows its name from
     * folderNames, or that title when its id was never seen, along with the back icon that the
     * navigation listener reacts to.
     */
    private fun updateToolbar() {
        if (folderId.isEmpty()) {
            binding!!.toolbar.visibility = View.VISIBLE
            binding!!.toolbar.title = getString(R.string.drararen_files_title)
            binding!!.toolbar.navigationIcon = null
        } else {
            binding!!.toolbar.visibility = View.VISIBLE
            val title = folderNames[folderId] ?: getString(R.string.drararen_files_title)
            binding!!.toolbar.title = title
            binding!!.toolbar.setNavigationIcon(android.R.drawable.ic_menu_revert)
        }
    }
    
    override fun onResume() {
        super.onResume()
        files.isEmpty()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Remove any pending callbacks
        mainHandler.removeCallbacksAndMessages(null)
        // The view's scope cancels a running load, which then clears no flag itself.
        isLoading = false
        // Fields such as files, folderId and folderNames are kept, so a new view resumes the same
        // folder and list.
        binding = null
    }

    companion object {
        /**
         * FilesRefresher caches the list it shows through this, in the shape loadCache reads.
         */
        fun saveCache(fragment: DrararenFilesFragment, files: List<DrararenListItem>) {
            // It writes under the fragment's current folderId, so the list must belong to that
            // folder.
            fragment.saveCache(files)
        }
    }
}

/**
 * java.lang.String.concat, which Kotlin's String does not expose; onCreateView builds its
 * missing-view messages with it.
 */
private fun String.concat(other: String): String = this + other
