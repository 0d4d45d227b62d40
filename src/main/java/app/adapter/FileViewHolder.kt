/*
 * Looks up a file row's views once, when the holder is created, so each bind in FileListAdapter
 * only sets text and listeners; the adapter is kept so it can be passed to those listeners.
 */
package app.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.app.R
import com.google.android.material.button.MaterialButton

/**
 * ViewHolder para archivos
 */
class FileViewHolder(
    val adapter: FileListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val nameText: TextView = itemView.findViewById(R.id.video_title)
    val sizeText: TextView = itemView.findViewById(R.id.video_details)
    val dateText: TextView = itemView.findViewById(R.id.video_date)
    val firstButton: MaterialButton = itemView.findViewById(R.id.first_b)
    val secondButton: MaterialButton = itemView.findViewById(R.id.second_b)
    val thirdButton: MaterialButton = itemView.findViewById(R.id.third_b)
}
