/*
 * Caches a video row's thumbnail, three text views and three buttons at creation, so
 * VideoListAdapter can bind rows by position without repeated view lookups.
 */
package app.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.app.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView

/**
 * ViewHolder personalizado para mostrar información completa de los videos
 */
class VideoViewHolder(
    val adapter: VideoListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Glide fills this on bind, or it gets the placeholder when the item has no image URL.
     */
    val thumbnail: ShapeableImageView = itemView.findViewById(R.id.video_thumbnail)
    val titleText: TextView = itemView.findViewById(R.id.video_title)
    val detailsText: TextView = itemView.findViewById(R.id.video_details)
    val dateText: TextView = itemView.findViewById(R.id.video_date)
    /**
     * Each bind gives these buttons new listeners carrying the indexes 0, 1 and 2.
     */
    val firstButton: MaterialButton = itemView.findViewById(R.id.first_b)
    val secondButton: MaterialButton = itemView.findViewById(R.id.second_b)
    val thirdButton: MaterialButton = itemView.findViewById(R.id.third_b)
}
