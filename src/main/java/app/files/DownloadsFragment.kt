/*
 * Lists downloaded videos and keeps that list in step with download broadcasts. The fragment
 * builds a DownloadsAdapter over its shared downloads list and a PreferencesManager, and gives it
 * three ItemActionCallback instances for play, cancel and delete. A local broadcast receiver is
 * registered by whichever of onCreate, onViewCreated or onResume first finds it unregistered, and
 * it is removed in onDestroyView. loadDownloads rescans the Downloads folder on each view creation
 * and each resume.
 */
package app.files

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.FragmentDownloadsBinding
import data.PreferencesManager
import app.drararen.model.DownloadItem
import app.ui.DownloadReceiver
import app.ui.DownloadsAdapter
import util.AppLog
import java.io.File

class DownloadsFragment : Fragment() {

    private var _binding: FragmentDownloadsBinding? = null
    private val binding get() = _binding!!
    lateinit var adapter: DownloadsAdapter
    val downloads = mutableListOf<DownloadItem>()
    var storage: PreferencesManager? = null
    /**
     * Prevents a second registration of the same receiver. It is set only after a register
     * succeeds and cleared only after an unregister succeeds.
     */
    private var receiverRegistered = false

    private val downloadReceiver = DownloadReceiver(this, 1)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDownloadsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (storage == null) {
            storage = PreferencesManager(requireContext())
        }

        // The number given to each ItemActionCallback picks its action: 0 plays, 1 cancels, 2
        // deletes.
        adapter = DownloadsAdapter(
            downloads = downloads,
            prefs = storage ?: PreferencesManager(requireContext()),
            onPlayFile = ItemActionCallback(this, 0),
            onCancelDownload = ItemActionCallback(this, 1),
            onDeleteDownload = ItemActionCallback(this, 2)
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter

        // Register receiver
        if (!receiverRegistered) {
            registerReceiver()
        }

        loadDownloads()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storage = PreferencesManager(requireContext())
        registerReceiver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            if (receiverRegistered) {
                // Unregistering here lets onResume or the next onViewCreated register again. A
                // failure is logged and leaves receiverRegistered true.
                LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(downloadReceiver)
                receiverRegistered = false
            }
        } catch (e: Exception) {
            AppLog.w("Error unregistering receiver: ", e.message, "DownloadsFragment", e)
        }
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        if (!receiverRegistered) {
            registerReceiver()
        }
        // Files added or removed while the screen was away appear after a resume. This call needs
        // the view, because it uses binding and adapter.
        loadDownloads()
    }

    private fun registerReceiver() {
        try {
            if (!receiverRegistered) {
                val filter = IntentFilter().apply {
                    addAction("com.quamero.app.DOWNLOAD_PROGRESS")
                    addAction("com.quamero.app.DOWNLOAD_COMPLETE")
                    addAction("com.quamero.app.DOWNLOAD_FAILED")
                    addAction("com.quamero.app.DOWNLOAD_CANCELLED")
                }
                LocalBroadcastManager.getInstance(requireContext()).registerReceiver(downloadReceiver, filter)
                receiverRegistered = true
            }
        } catch (e: Exception) {
            AppLog.w("Error registering receiver: ", e.message, "DownloadsFragment", e)
        }
    }

    fun loadDownloads() {
        val downloadsDir = File(
            android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
            "QuameRo"
        )

        // Only regular files ending in .mp4 in the QuameRo subfolder count. A missing folder or a
        // null listFiles result gives an empty list.
        val files = if (downloadsDir.exists()) {
            downloadsDir.listFiles()?.filter { it.isFile && it.name.endsWith(".mp4") } ?: emptyList()
        } else emptyList()

        adapter.setFiles(files)

        // The empty layout needs both the in-memory downloads and the scanned files to be empty.
        // For example, one active download and no files still shows the list.
        if (downloads.isEmpty() && files.isEmpty()) {
            binding.emptyLayout.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.emptyLayout.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        }
    }
}
