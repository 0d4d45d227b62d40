package app.adapter

import app.files.SingleEventListener
import app.drararen.model.BraveroFile

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.quamero.app.R

import java.util.ArrayList

/**
 * Adaptador para listas de videos
 * Maneja la visualización de items y coordina con los listeners para las acciones
 */
class VideoListAdapter(
    val items: ArrayList<BraveroFile>,
    val onPlay: SingleEventListener,
    val onDownload: SingleEventListener,
    val onCopyLink: SingleEventListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Builds the adapter from the files screen's callbacks: the file action downloads a file, the
     * code callback opens the player for a file code, and the last one copies the file's link.
     */
    constructor(
        items: ArrayList<BraveroFile>,
        onFileAction: (BraveroFile) -> Unit,
        onCodeClick: (String) -> Unit,
        onCopyUrl: (BraveroFile) -> Unit
    ) : this(
        items,
        SingleEventListener { file -> onCodeClick(file.fileCode) },
        SingleEventListener { file -> onFileAction(file) },
        SingleEventListener { file -> onCopyUrl(file) }
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.file_item, parent, false)
        return VideoViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VideoViewHolder

        // The list is read directly, so it must not change without notifying the adapter.
        val file = items[position]

        // Configurar título
        holder.titleText.text = file.title

        // Formatear y mostrar duración
        val durationSec = file.length
        // Example: 3725 seconds gives "1:02:05", 125 gives "2:05" and 45 gives "45s".
        val formattedDuration = try {
            val seconds = durationSec.toInt()
            val minutes = seconds / 60
            val hours = minutes / 60
            val remainingSec = seconds % 60
            val remainingMin = minutes % 60

            when {
                hours > 0 -> String.format("%d:%02d:%02d", hours, remainingMin, remainingSec)
                // With hours at zero, remainingMin equals minutes.
                minutes > 0 -> String.format("%d:%02d", remainingMin, remainingSec)
                else -> "${remainingSec}s"
            }
        } catch (_: Exception) {
            // If the length does not parse as an integer, the raw value is shown unchanged.
            durationSec
        }

        // Actualizar detalles con duración
        holder.detailsText.text = "Duration: $formattedDuration | Views: ${file.views}"

        // Mostrar fecha
        holder.dateText.text = file.uploaded

        // Imagen desde URL 
        val imageUrl = file.singleImg.ifEmpty { file.splashImg }


        // Intentar cargar imagen usando Glide desde la URL directamente
        if (!imageUrl.isNullOrEmpty()) {
            // Glide cancels any earlier load into this recycled thumbnail before starting the new
            // one.
            Glide.with(holder.itemView.context)
                .load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.module_default_requestedplaceholder)
                .error(R.drawable.module_default_requestedplaceholder)
                .transform(CenterCrop())
                .into(holder.thumbnail)
        } else {
            // The placeholder must be set explicitly, and a pending load cleared, or a recycled row
            // would keep the previous item's image.
            Glide.with(holder.itemView.context).clear(holder.thumbnail)
            holder.thumbnail.setImageResource(R.drawable.module_default_requestedplaceholder)
        }

        // Asignar listeners a los botones
        holder.firstButton.setOnClickListener(VideoActionClickListener(holder.adapter, file, 0))
        // A new listener on every bind captures the current item, so a recycled row never acts on
        // an old file.
        holder.secondButton.setOnClickListener(VideoActionClickListener(holder.adapter, file, 1))
        holder.thirdButton.setOnClickListener(VideoActionClickListener(holder.adapter, file, 2))
    }

    override fun getItemCount() = items.size
}
