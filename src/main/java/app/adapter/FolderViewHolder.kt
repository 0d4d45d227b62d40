/*
 * Caches a folder row's name and icon views at creation; FileListAdapter sets only the name and
 * passes the held adapter to the click listener.
 */
package app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.app.R

/**
 * ViewHolder para carpetas
 */
class FolderViewHolder(
    val adapter: FileListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val nameText: TextView = itemView.findViewById(R.id.folder_name)
    val folderIcon: ImageView = itemView.findViewById(R.id.folder_icon)
}
