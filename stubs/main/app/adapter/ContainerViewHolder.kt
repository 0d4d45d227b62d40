// Stands in for AndroidX viewpager2 internal fragment view holder; only the members app code calls.
package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ContainerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
