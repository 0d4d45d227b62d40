/*
 * Runs a file-name search when the keyboard's search action fires in BraveroFilesFragment's search
 * field. An empty trimmed query reloads page 1 through fetchFiles. Otherwise the fragment's flags
 * are set, the loading layout is shown, and getFilesFind runs on the fragment's view scope with
 * the stored API key. A result replaces the fragment's list after
 * OptimizedFileProcessor.filterExcludedFiles removes excluded files, while a failure shows a toast
 * and clears fetching; either way the keyboard is hidden and the event is consumed.
 */
package app.files

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import app.R
import repository.ApiRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Editor action listener that searches files by name.
 */
class SearchActionListener(private val fragment: BraveroFilesFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only IME_ACTION_SEARCH is handled; any other action returns false, so the view's default
        // handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Trimming makes a query of only spaces count as empty: "  cat " searches for "cat",
            // while "   " reloads the list.
            val searchQuery = v.text.toString().trim()
            if (searchQuery.isEmpty()) {
                // If search is empty, refresh the list
                fragment.uploading = false
                fragment.fetchFiles(1)
            } else {
                // Search by file name
                fragment.uploading = true
                // uploading stays true after a search result; only an empty query or a missing key
                // sets it back to false here.
                fragment.fetching = true
                fragment.resetPaging = true
                fragment.showLoading()

                val ctx = fragment.context
                // Without a context nothing below runs, so the flags stay set and the loading
                // layout stays up.
                if (ctx != null) {
                    val prefs = ctx.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                    val apiKey = prefs.getString("bravero_api_key", "") ?: ""

                    if (apiKey.isEmpty()) {
                        // Without an API key the empty state is shown and no request runs.
                        fragment.uploading = false
                        fragment.fetching = false
                        fragment.showEmptyState()
                    } else {
                        // Search using filesFind with body filter
                        fragment.viewLifecycleOwner.lifecycleScope.launch {
                            try {
                                val repository = ApiRepository.getInstance().files
                                // The query is the value of the body filter, so "cat" is sent as
                                // {body=cat}.
                                val searchFilterData = java.util.HashMap<String, String>().also {
                                    it["body"] = searchQuery
                                }
                                val result = repository.getFilesFind(apiKey, searchFilterData)
                                
                                withContext(Dispatchers.Main) {
                                    // A result that arrives after the fragment is removed is
                                    // dropped, and fetching then stays true.
                                    if (fragment.isAdded && !fragment.isDetached) {
                                        result.onSuccess { filesFindResult ->
                                            fragment.fetching = false

                                            // Filter out excluded files from search results
                                            val filteredFiles = OptimizedFileProcessor.filterExcludedFiles(filesFindResult.result.files)
                                            
                                            // The list is replaced in place so the adapter keeps
                                            // its reference to it.
                                            fragment.files.clear()
                                            fragment.files.addAll(filteredFiles)
                                            fragment.adapter.notifyDataSetChanged()
                                            
                                            if (fragment.files.isEmpty()) {
                                                fragment.showEmptyState()
                                            } else {
                                                fragment.showList()
                                            }
                                        }.onFailure { error ->
                                            if (fragment.isAdded && !fragment.isDetached) {
                                                Toast.makeText(ctx, error.message ?: ctx.getString(R.string.error_code_action, "", fragment.getString(R.string.search_action)), Toast.LENGTH_SHORT).show()
                                            }
                                            fragment.fetching = false
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // In this catch, fetching is cleared only while the fragment is
                                // attached.
                                if (fragment.isAdded && !fragment.isDetached) {
                                    withContext(Dispatchers.Main) {
                                        Toast.makeText(ctx, e.message ?: ctx.getString(R.string.error_code_action, "", fragment.getString(R.string.search_action)), Toast.LENGTH_SHORT).show()
                                        fragment.fetching = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // Hide keyboard
            fragment.context?.let { hideCtx ->
                val imm = hideCtx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden with flags 0 for every search action, whatever branch ran
                // above.
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
            return true
        }
        return false
    }
}
