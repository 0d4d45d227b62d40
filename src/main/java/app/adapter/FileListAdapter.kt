/*
 * Shows a mixed list of folders and files in a RecyclerView, reading each row from items by
 * position. getItemViewType maps an item's subtype to a view type, and onCreateViewHolder inflates
 * the matching layout and holder. onBindViewHolder then fills the holder's views and attaches
 * fresh click listeners. Each listener receives the holder's adapter reference together with the
 * bound folder or file, which makes the callbacks held here reachable from it.
 */
package app.adapter

import app.files.AdapterCallback
import app.bravero.FolderInfo
import app.drararen.model.DrararenFile

import app.drararen.model.FileItem
import app.drararen.model.DrararenListItem
import app.drararen.model.FolderItem

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quamero.app.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Adaptador para mostrar archivos y carpetas
 */
class FileListAdapter(
    val items: ArrayList<DrararenListItem>,
    val onFolderClick: AdapterCallback<FolderInfo>,
    val onRequestDownload: AdapterCallback<DrararenFile>,
    val onCopyLink: AdapterCallback<DrararenFile>,
    val onRename: AdapterCallback<DrararenFile>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes only need to differ from each other, since getItemViewType produces them and
     * onCreateViewHolder switches on them.
     */
    companion object {
        private const val FOLDER = 0
        private const val FILE = 1
    }

    override fun getItemViewType(position: Int): Int {
        // This when has no else, so it compiles only while DrararenListItem is sealed with just
        // these two subtypes; a new subtype needs a branch here and in onBindViewHolder.
        return when (items[position]) {
            is FolderItem -> FOLDER
            is FileItem -> FILE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            FOLDER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.folder_item, parent, false)
                FolderViewHolder(this, view)
            }

            FILE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.drararen_file_item, parent, false)
                FileViewHolder(this, view)
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts below hold because RecyclerView passes this position a holder created for the
        // view type that getItemViewType gave the same item.
        when (val item = items[position]) {


            is FolderItem -> {
                val folder = item.folder
                val folderHolder = holder as FolderViewHolder


                // Mostrar nombre de la carpeta
                folderHolder.nameText.text = folder.name

                // Click listener para navegar a la carpeta
                holder.itemView.setOnClickListener(
                    FolderClickListener(0, folderHolder.adapter, folder)
                )
            }

            is FileItem -> {
                val drararenFile = item.file
                val fileHolder = holder as FileViewHolder


                // Mostrar información del archivo
                fileHolder.nameText.text = drararenFile.name

                // Tamaño formateado
                val size = drararenFile.size
                // Sizes use decimal units: 1_500_000 bytes gives 1.50 MB, and 999 gives 999 B;
                // String.format uses the default locale, so the decimal separator may be a comma.
                val sizeText = when {
                    size >= 1_000_000_000 -> String.format("%.2f GB", size.toDouble() / 1_000_000_000)
                    size >= 1_000_000 -> String.format("%.2f MB", size.toDouble() / 1_000_000)
                    size >= 1_000 -> String.format("%.2f KB", size.toDouble() / 1_000)
                    else -> "$size B"
                }
                fileHolder.sizeText.text = sizeText

                // Fecha formateada (si hay timestamp)
                val timestamp = drararenFile.createdAt
                // createdAt is treated as seconds; zero or a negative value yields an empty date,
                // and any formatting failure also yields empty text.
                val dateText = try {
                    if (timestamp > 0) {
                        val date = Date(timestamp * 1000) // Convertir a milisegundos
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
                    } else {
                        ""
                    }
                } catch (_: Exception) {
                    ""
                }
                // Setting empty text clears a date left behind by a recycled row.
                fileHolder.dateText.text = dateText

                // Configurar listeners para los botones
                val adapter = fileHolder.adapter
                // Listeners are replaced on every bind so a recycled row never acts on its
                // previous file; the indexes 0 to 2 tell the three buttons apart.
                fileHolder.firstButton.setOnClickListener(FileClickListener(adapter, drararenFile, 0))
                fileHolder.secondButton.setOnClickListener(FileClickListener(adapter, drararenFile, 1))
                fileHolder.thirdButton.setOnClickListener(FileClickListener(adapter, drararenFile, 2))
            }
        }
    }

    override fun getItemCount() = items.size
}
