package app.ui

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.drararen.model.DownloadItem
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.quamero.app.R
import data.PreferencesManager
import model.DownloadStatus

import java.io.File

/**
 * Rows of the Downloads tab: the active downloads first (the list the screen keeps up to date
 * from the download broadcasts), then the .mp4 files found on disk. Play takes a finished file,
 * cancel a running download's file code, delete a finished item.
 */
class DownloadsAdapter(
    val downloads: MutableList<DownloadItem>,
    val prefs: PreferencesManager,
    onPlayFile: (File) -> Any?,
    onCancelDownload: (String) -> Any?,
    onDeleteDownload: (DownloadItem) -> Any?
) : RecyclerView.Adapter<DownloadsAdapter.ViewHolder>() {

    // Fields, as ItemClickListener (Java) reads them.
    @JvmField val onFileClick: (File) -> Any? = onPlayFile
    /**
     * The field names differ from the constructor's: onCodeClick is the cancel action and
     * onItemClick the delete action.
     */
    @JvmField val onCodeClick: (String) -> Any? = onCancelDownload
    @JvmField val onItemClick: (DownloadItem) -> Any? = onDeleteDownload

    /**
     * Kept in the order last given; rebuild sorts a copy newest first.
     */
    private var files: List<File> = emptyList()
    /**
     * The rows actually shown, with bind positions indexing into them; rebuilt wholesale from
     * downloads and files on every change.
     */
    private val items = mutableListOf<DownloadItem>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.download_thumbnail)
        val title: TextView = itemView.findViewById(R.id.download_title)
        val status: TextView = itemView.findViewById(R.id.download_status)
        val progress: ProgressBar = itemView.findViewById(R.id.download_progress)
        val playButton: MaterialButton = itemView.findViewById(R.id.play_button)
        val cancelButton: MaterialButton = itemView.findViewById(R.id.cancel_button)
        val deleteButton: MaterialButton = itemView.findViewById(R.id.delete_button)
    }

    /**
     * Replaces the files found on disk and shows them after the active downloads.
     */
    fun setFiles(files: List<File>) {
        this.files = files
        rebuild()
    }

    /**
     * Shows the active downloads again after the downloads list changed.
     */
    fun refreshDownloads() {
        rebuild()
    }

    /**
     * Drops the active download and the file on disk that carry this file code.
     */
    fun removeItem(fileCode: String) {
        downloads.removeAll { it.fileCode == fileCode }
        // Files with no code all map to "unknown", so removeItem("unknown") drops every one of
        // them. Examples: "abc.mp4" gives "abc", while "clip.mkv" and ".mp4" give "unknown".
        files = files.filter { fileCodeOf(it) != fileCode }
        rebuild()
    }

    private fun rebuild() {
        // Order is the active downloads in list order, then the files newest first.
        items.clear()
        items.addAll(downloads)
        // A file that a running download is still writing shows only as that download.
        val activeNames = downloads.map { it.fileName }.toSet()
        for (file in files.sortedByDescending { it.lastModified() }) {
            // Matched by file name only, so any file whose name equals an active download's name
            // is hidden.
            if (file.name in activeNames) continue
            val fileCode = fileCodeOf(file)
            items.add(
                DownloadItem(
                    fileCode = fileCode,
                    fileName = file.name,
                    file = file,
                    status = DownloadStatus.COMPLETED,
                    progress = 100,
                    downloadedBytes = file.length(),
                    totalBytes = file.length(),
                    thumbnailUrl = prefs.sharedPreferences.getString("thumbnail_$fileCode", null)
                )
            )
        }
        // The whole list is rebuilt, so no finer change events can be given.
        notifyDataSetChanged()
    }

    /**
     * The file code of a downloaded file is its name without ".mp4", "unknown" when nothing is
     * left, as the play action reads it.
     */
    private fun fileCodeOf(file: File): String =
        file.name.removeSuffix(".mp4").takeIf { it != file.name && it.isNotEmpty() } ?: "unknown"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.download_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        holder.title.text = item.fileName

        // Both conditions are needed: a COMPLETED item without a file still shows progress and the
        // cancel button.
        val finished = item.status == DownloadStatus.COMPLETED && item.file != null
        if (finished) {
            holder.status.text = Formatter.formatShortFileSize(context, item.totalBytes)
            holder.progress.visibility = View.GONE
        } else {
            // The total is 0 or -1 while the server has not told the size.
            holder.status.text = if (item.totalBytes > 0) {
                context.getString(
                    R.string.download_progress_format,
                    item.progress,
                    Formatter.formatShortFileSize(context, item.downloadedBytes),
                    Formatter.formatShortFileSize(context, item.totalBytes)
                )
            } else {
                Formatter.formatShortFileSize(context, item.downloadedBytes)
            }
            holder.progress.visibility = View.VISIBLE
            holder.progress.progress = item.progress
        }

        if (item.thumbnailUrl.isNullOrEmpty()) {
            // A recycled row may have a load for its previous item still pending; clearing it
            // stops that image landing on this row.
            Glide.with(context).clear(holder.thumbnail)
            holder.thumbnail.setImageDrawable(null)
        } else {
            Glide.with(context).load(item.thumbnailUrl).centerCrop().into(holder.thumbnail)
        }

        // A finished file can be played and deleted; a running download can only be cancelled.
        holder.playButton.visibility = if (finished) View.VISIBLE else View.GONE
        holder.deleteButton.visibility = if (finished) View.VISIBLE else View.GONE
        holder.cancelButton.visibility = if (finished) View.GONE else View.VISIBLE
        // Set on every bind because holders are reused for other items; each listener captures the
        // item it was bound with.
        holder.cancelButton.setOnClickListener(ItemClickListener(this, item, 0))
        holder.playButton.setOnClickListener(ItemClickListener(this, item, 3))
        holder.deleteButton.setOnClickListener(ItemClickListener(this, item, 4))
    }

    override fun getItemCount(): Int = items.size
}
