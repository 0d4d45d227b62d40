package app.files

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FragmentFilesBinding
import app.bravero.ApiClient
import app.core.MenuItemClickListener
import app.bravero.BraveroScraper
import app.settings.AppSettings
import app.adapter.VideoListAdapter
import com.quamero.app.FullscreenVideoActivity
import app.drararen.model.BraveroFile
import com.quamero.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class BraveroFilesFragment : Fragment() {

    internal var _binding: FragmentFilesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; onDestroyView nulls the backing field, so
     * any access after that throws.
     */
    private val binding get() = _binding!!
    internal lateinit var adapter: VideoListAdapter
    /**
     * The adapter holds this same list, so every change to it must be followed by an adapter
     * notify call before the next layout pass.
     */
    internal val files = arrayListOf<BraveroFile>()
    internal val apiClient = ApiClient()
    internal val scraper = BraveroScraper()
    var page = 1
    internal var totalPages = 1
    var fetching = false
    private var hasNextPage = true
    /**
     * True once no further page is to be loaded (the last page is in, or a search replaced the
     * list): the other side of hasNextPage, as the paging helpers and the toolbar refresh set it.
     */
    var resetPaging: Boolean
        get() = !hasNextPage
        set(value) {
            hasNextPage = !value
        }
    /**
     * The pending debounced search; the auto-refresh loop runs in its own slot, so a search does
     * not stop it.
     */
    private var searchJob: Job? = null
    private var refreshJob: Job? = null
    internal var playAttempts: Int = 0
    internal var downloadAttempts: Int = 0
    /**
     * Both action counters stop at this cap and are never reset, so each allows five actions for
     * the lifetime of the fragment instance.
     */
    internal val MAX_ACTIONS = 5
    internal var uploading = false
    internal val autoRefreshIntervalMs = 30_000L
    internal val delayMillis = 2_000L
    internal val handler = Handler(Looper.getMainLooper())
    internal val settings = AppSettings.getInstance()
    /**
     * Starts a file's download in the download service and copies file links to the clipboard.
     */
    private val segmentPersister = SegmentPersister()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFilesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup adapter with all callbacks
        adapter = VideoListAdapter(
            files,
            // File action callback
            object : (BraveroFile) -> Unit {
                override fun invoke(file: BraveroFile) {
                    performFileAction(file)
                }
            },
            // Code click callback
            object : (String) -> Unit {
                override fun invoke(fileCode: String) {
                    performCodeAction(fileCode)
                }
            },
            // Copy URL callback
            object : (BraveroFile) -> Unit {
                override fun invoke(file: BraveroFile) {
                    val streamUrl = "${settings.streamSiteUrl}/${file.fileCode}"
                    segmentPersister.copyToClipboard(requireContext(), streamUrl, "Bravero URL copied")
                }
            }
        )

        val layoutManager = LinearLayoutManager(binding.recyclerView.context)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter

        // Setup pagination
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Don't paginate when searching
                if (!binding.searchInput.text.isNullOrEmpty()) return

                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount

                // Prefetches when the last visible row is within five of the end. With 20 rows
                // loaded this fires once row 15 becomes visible.
                if (!fetching && hasNextPage && lastVisibleItem >= totalItemCount - 5) {
                    // The page counter is advanced before fetchFiles checks fetching and the API
                    // key, so a fetch that returns early still moves the counter.
                    page++
                    fetchFiles(page)
                }
            }
        })

        // Setup toolbar — no back arrow, no hamburger
        binding.toolbar.title = getString(R.string.bravero_files_title)
        binding.toolbar.navigationIcon = null
        binding.toolbar.setOnMenuItemClickListener(MenuItemClickListener(this, 3))

        // Setup search
        binding.searchInput.setOnEditorActionListener(android.widget.TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                performSearch()
                true
            } else {
                false
            }
        })

        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString()
                // Clearing the query brings back the full list. The cache is tried first (memory
                // may hold search results), then memory, then the network, so a cleared search
                // rarely shows a spinner.
                if (query.isNullOrEmpty()) {
                    // Empty search - restore cached or fetched list
                    if (files.isNotEmpty() && loadCachedFiles().isNullOrEmpty()) {
                        // Data already loaded in memory
                        showListState()
                        showList()
                    } else {
                        val cached = loadCachedFiles()
                        if (cached != null && cached.isNotEmpty()) {
                            files.clear()
                            files.addAll(cached)
                            adapter.notifyDataSetChanged()
                            showListState()
                            showList()
                            // Cached data carries no page count, so pagination restarts at page 1
                            // and assumes a next page exists until a fetch says otherwise.
                            page = 1
                            hasNextPage = true
                        } else {
                            page = 1
                            fetchFiles(1)
                        }
                    }
                } else {
                    // Debounce search
                    searchJob?.cancel()
                    // Each keystroke cancels the pending job and waits another 500 ms, so only the
                    // last edit in a burst runs a search.
                    searchJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                        delay(500)
                        performSearch()
                    }
                }
            }
        })

        // Load files or show empty state - serve from memory/cache if possible
        if (files.isEmpty()) {
            val cached = loadCachedFiles()
            if (cached != null && cached.isNotEmpty()) {
                // Cache exists — populate list immediately, no loading screen
                files.clear()
                files.addAll(cached)
                adapter.notifyDataSetChanged()
                showListState()
                showList()
                page = 1
                totalPages = 1
                hasNextPage = true
            } else {
                // No data at all — check API key and show loading or error
                checkApiKeyAndLoad()
            }
        } else {
            // Data already in memory — just show it
            showListState()
            showList()
        }

        // Start background auto-refresh of the file list
        startAutoRefresh()
    }

    /**
     * Start a lightweight auto-refresh that:
     * 1. Checks if the cache is older than the refresh interval
     * 2. If stale, silently refreshes file list from API in background
     * 3. Does NOT show loading screen (keeps existing data visible)
     */
    private fun startAutoRefresh() {
        // This cancels any debounced search still pending; the refresh loop keeps its own job
        // slot.
        searchJob?.cancel()
        refreshJob = viewLifecycleOwner.lifecycleScope.launch {
            val CACHE_KEY_TIMESTAMP = "bravero_files_cache_timestamp"
            while (true) {
                delay(autoRefreshIntervalMs)

                // Only refresh when we have a fragment context and not in search mode
                if (!isAdded || isDetached) break
                // Skips refreshing while a query is active, so search results are not overwritten
                // by the unfiltered first page.
                if (!binding.searchInput.text.isNullOrEmpty()) continue

                val context = context ?: break
                val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                val cacheTimestamp = prefs.getLong(CACHE_KEY_TIMESTAMP, 0L)

                val now = System.currentTimeMillis()
                // The loop wakes every 30 s, and the stored timestamp is compared against the same
                // interval. Data fetched 10 s before a tick is still fresh, so that tick is
                // skipped.
                if ((now - cacheTimestamp) >= autoRefreshIntervalMs) {
                    // Cache is stale — silently refresh in background
                    withContext(Dispatchers.IO) {
                        try {
                            val apiKey = prefs.getString("bravero_api_key", "") ?: ""
                            if (apiKey.isNotEmpty()) {
                                // Only page 1 is refreshed. Any later pages already loaded are
                                // dropped when the list is replaced.
                                val response = apiClient.listFiles(apiKey, 1, null)
                                if (response.success && response.result != null) {
                                    val freshFiles = response.result.files
                                    // Update cache and timestamp
                                    saveFilesToCache(freshFiles)
                                    prefs.edit()
                                        .putLong(CACHE_KEY_TIMESTAMP, now)
                                        .apply()
                                    // Update UI on main thread
                                    launch(Dispatchers.Main.immediate) {
                                        if (isAdded && !isDetached) {
                                            files.clear()
                                            files.addAll(freshFiles)
                                            adapter.notifyDataSetChanged()
                                            showListState()
                                            showList()
                                            page = 1
                                            hasNextPage = response.result.totalPages > 1
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Silently fail - don't disrupt user experience
                        }
                    }
                }
            }
        }
    }

    private fun checkApiKeyAndLoad() {
        val context = context ?: return
        try {
            val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            val apiKey = prefs.getString("bravero_api_key", "") ?: ""
            val validated = prefs.getBoolean("bravero_api_validated", false)

            // An unvalidated key is treated the same as no key and shows the empty state instead
            // of a request that would fail.
            if (apiKey.isEmpty() || !validated) {
                // No API key - show empty state
                showEmptyState()
            } else {
                // Has API key - show list and load
                showListState()
                if (files.isEmpty()) {
                    fetchFiles(1)
                }
            }
        } catch (e: Exception) {
            showEmptyState()
        }
    }

    private fun refreshFiles() {
        // Called from a toolbar click; the guard stops work once the view binding has been
        // released.
        if (_binding == null) return

        if (files.isNotEmpty()) {
            showListState()
            showList()
        } else {
            val cached = loadCachedFiles()
            if (cached != null && cached.isNotEmpty()) {
                files.clear()
                files.addAll(cached)
                adapter.notifyDataSetChanged()
                showListState()
                showList()
                page = 1
                totalPages = 1
                hasNextPage = true
            } else {
                checkApiKeyAndLoad()
            }
        }
    }

    fun fetchFiles(page: Int) {
        // Only one page request may run at a time. fetching is cleared on every completion path
        // below.
        if (fetching) return
        val context = context ?: return
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        val apiKey = prefs.getString("bravero_api_key", "") ?: ""

        if (apiKey.isEmpty()) {
            showEmptyState()
            return
        }

        fetching = true

        // Later pages append below the visible rows, so only the first page swaps in the
        // full-screen loader.
        if (page == 1) {
            showLoading()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = apiClient.listFiles(apiKey, page, null)

                launch(Dispatchers.Main.immediate) {
                    if (!isAdded || isDetached) return@launch

                    if (response.success && response.result != null) {
                        val newFiles = response.result.files

                        // Page 1 replaces the list and later pages append to it. This keeps rows
                        // in page order as long as requests finish in order.
                        if (page == 1) {
                            files.clear()
                        }
                        // Rows already listed (a restored cache restarts at page 1) are not added again.
                        files.addAll(newFiles.filter { new -> files.none { it.fileCode == new.fileCode } })

                        adapter.notifyDataSetChanged()

                        // For example, 3 pages reported while on page 3 gives false, which stops
                        // scroll-triggered loads.
                        hasNextPage = response.result.totalPages > page
                        fetching = false

                        // Cache all files locally for instant restore (array + timestamp)
                        saveFilesToCache(files)
                        val timestamp = System.currentTimeMillis()
                        prefs.edit()
                            .putLong("bravero_files_cache_timestamp", timestamp)
                            .apply()

                        showListState()
                        showList()
                    } else {
                        showError("Failed to load files")
                        fetching = false
                    }
                }

            } catch (e: Exception) {
                launch(Dispatchers.Main) {
                    if (!isAdded || isDetached) return@launch

                    showError(e.message ?: "Failed to load files")
                    fetching = false
                }
            }
        }
    }

    internal fun performFileAction(file: BraveroFile) {
        if (!isAdded || isDetached) return
        val context = context ?: return

        // Downloads count against downloadAttempts and plays against playAttempts. Each cap
        // applies separately to its own path.
        if (downloadAttempts >= MAX_ACTIONS) {
            Toast.makeText(context, context.getString(R.string.browser_max_actions), Toast.LENGTH_LONG).show()
            return
        }
        downloadAttempts++

        if (downloadAttempts > 1) {
            Toast.makeText(context, context.getString(R.string.browser_action_num, downloadAttempts, MAX_ACTIONS), Toast.LENGTH_SHORT).show()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            val fileCode = file.fileCode

            // Check if file needs processing (canplay = 0)
            if (file.canPlay == 0) {
                // Poll until ready
                val ready = scraper.pollFileStatus(fileCode) { }
                if (!ready) return@launch
            }

            launch(Dispatchers.Main) {
                if (!isAdded || isDetached) return@launch

                val label = file.title ?: fileCode
                // The listing's download_url is the file's page, so the stream address comes from the scraper.
                val downloadUrl = scraper.getDownloadUrl(fileCode)

                if (downloadUrl.isNullOrEmpty()) {
                    Toast.makeText(context, getString(R.string.bravero_download_url_failed), Toast.LENGTH_LONG).show()
                    return@launch
                }

                segmentPersister.initiateSegmentDownload(context, downloadUrl, fileCode, "${label}.mp4")
            }
        }
    }

    internal fun performCodeAction(fileCode: String) {
        if (!isAdded || isDetached) return
        val context = context ?: return

        if (playAttempts >= MAX_ACTIONS) {
            Toast.makeText(context, context.getString(R.string.browser_max_actions), Toast.LENGTH_LONG).show()
            return
        }
        playAttempts++

        if (playAttempts > 1) {
            Toast.makeText(context, context.getString(R.string.browser_action_num, playAttempts, MAX_ACTIONS), Toast.LENGTH_SHORT).show()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Check if file is ready
            val info = scraper.checkFileReady(fileCode)

            // A null result means the file is still processing. It is polled before opening the
            // player, and nothing opens if polling fails.
            if (info == null) {
                // Processing - poll first
                val isReady = scraper.pollFileStatus(fileCode) { }
                if (!isReady) return@launch
            }

            // Open in the video player
            launch(Dispatchers.Main) {
                if (!isAdded || isDetached) return@launch
                val streamUrl = "${settings.streamSiteUrl}/$fileCode"
                FullscreenVideoActivity.launch(context, fileCode, streamUrl)
            }
        }
    }

    private fun performSearch() {
        if (!isAdded || isDetached) return
        val query = binding.searchInput.text?.toString()?.trim() ?: ""
        // An empty trimmed query restores the cached list. If there is no cache, the current list
        // stays as it is.
        if (query.isEmpty()) {
            // Load cached files
            val cached = loadCachedFiles()
            if (cached != null && cached.isNotEmpty()) {
                files.clear()
                files.addAll(cached)
                adapter.notifyDataSetChanged()
                showListState()
                showList()
            }
            return
        }

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val context = requireContext()
            val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            val apiKey = prefs.getString("bravero_api_key", "") ?: ""

            if (apiKey.isEmpty()) return@launch

            // View changes must happen on the main thread, while this coroutine runs on IO.
            launch(Dispatchers.Main) {
                if (!isAdded || isDetached) return@launch
                fetching = true
                showLoading()
            }

            try {
                val response = apiClient.listFiles(apiKey, 1, query)

                launch(Dispatchers.Main) {
                    if (!isAdded || isDetached) return@launch
                    // A failed response shows its error, which also takes the loader away.
                    if (response.success && response.result != null) {
                        files.clear()
                        files.addAll(response.result.files)
                        adapter.notifyDataSetChanged()

                        if (files.isEmpty()) {
                            showNoResults()
                        } else {
                            showList()
                        }
                    } else showError(response.message)
                    fetching = false
                }
            } catch (e: Exception) {
                launch(Dispatchers.Main) {
                    if (!isAdded || isDetached) return@launch
                    showError(e.message ?: "Search failed")
                    fetching = false
                }
            }
        }
    }

    internal fun showError(message: String) {
        val context = context ?: return
        binding.loadingLayout.visibility = View.GONE
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()

        // On error, any rows already loaded stay visible instead of being replaced by a no-results
        // screen.
        if (files.isNotEmpty()) {
            showList()
        } else {
            showNoResults()
        }
    }

    private fun showListState() {
        binding.emptyState.visibility = View.GONE
        binding.searchLayout.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.VISIBLE
        binding.noResultsLayout.visibility = View.GONE
    }

    internal fun showEmptyState() {
        binding.emptyState.visibility = View.VISIBLE
        binding.searchLayout.visibility = View.GONE
        binding.recyclerView.visibility = View.GONE
        binding.noResultsLayout.visibility = View.GONE

        // On the empty state this button navigates back instead of retrying, presumably to the
        // screen where the key is entered.
        binding.retryButton.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    internal fun showNoResults() {
        binding.loadingLayout.visibility = View.GONE
        binding.recyclerView.visibility = View.GONE
        binding.noResultsLayout.visibility = View.VISIBLE
    }

    internal fun showList() {
        binding.loadingLayout.visibility = View.GONE
        binding.recyclerView.visibility = View.VISIBLE
        binding.noResultsLayout.visibility = View.GONE
    }

    internal fun showLoading() {
        binding.loadingLayout.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.GONE
        binding.noResultsLayout.visibility = View.GONE
        binding.emptyState.visibility = View.GONE
    }

    internal fun saveFilesToCache(fileList: List<BraveroFile>) {
        val context = context ?: return
        try {
            val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            val json = JSONArray()
            for (file in fileList) {
                json.put(JSONObject().apply {
                    put("file_code", file.fileCode)
                    put("title", file.title)
                    put("single_img", file.singleImg)
                    // Nullable fields are written as empty strings because put with null drops the
                    // key. Reading them back with optString then gives "" rather than null.
                    put("splash_img", file.splashImg ?: "")
                    put("length", file.length)
                    put("views", file.views)
                    put("uploaded", file.uploaded)
                    put("canplay", file.canPlay)
                    put("public", file.public)
                    put("fld_id", file.fldId)
                    put("download_url", file.downloadUrl ?: "")
                })
            }
            prefs.edit().putString("bravero_files_cache", json.toString()).apply()
        } catch (e: Exception) {
            // Silent fail
        }
    }

    private fun loadCachedFiles(): List<BraveroFile>? {
        val context = context ?: return null
        return try {
            val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            val cacheJson = prefs.getString("bravero_files_cache", null)
            // Returns null when nothing is cached or the JSON is malformed; callers then fall
            // through to a network fetch.
            if (cacheJson.isNullOrEmpty()) return null
            val array = JSONArray(cacheJson)
            val list = mutableListOf<BraveroFile>()
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                list.add(BraveroFile(
                    fileCode = obj.getString("file_code"),
                    title = obj.getString("title"),
                    singleImg = obj.getString("single_img"),
                    splashImg = obj.optString("splash_img", null),
                    length = obj.getString("length"),
                    views = obj.getString("views"),
                    uploaded = obj.getString("uploaded"),
                    canPlay = obj.getInt("canplay"),
                    public = obj.getString("public"),
                    fldId = obj.getString("fld_id"),
                    downloadUrl = obj.optString("download_url", null)
                ))
            }
            list
        } catch (e: Exception) {
            null
        }
    }

    override fun onDestroyView() {
        // The refresh loop reads the binding, so it is cancelled before the binding is cleared.
        searchJob?.cancel()
        searchJob = null
        refreshJob?.cancel()
        // A page fetch cancelled with the view clears no flag itself.
        fetching = false
        super.onDestroyView()
        _binding = null
    }
}

/**
 * The view binding as code outside the fragment sees it: null while the fragment has no view, so
 * the helpers in this package check it before touching the list.
 */
internal val BraveroFilesFragment.binding: FragmentFilesBinding?
    get() = _binding
