package app.adapter

import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import app.drararen.model.DrararenFile

import com.quamero.app.R

/**
 * Click listener of a file row's three buttons. Index 0 requests the download ticket, 1 copies the
 * link, 2 renames the file.
 */
class FileClickListener(
    val adapter: FileListAdapter,
    val file: DrararenFile,
    val index: Int
) : View.OnClickListener {
    /**
     * The index is fixed when the row binds its buttons. An index outside 0..2 throws on the
     * click, not at binding.
     */
    override fun onClick(view: View) {
        when (index) {
            0 -> adapter.onRequestDownload.invoke(file)
            1 -> adapter.onCopyLink.invoke(file)
            2 -> askNewName(view)
            else -> throw IllegalArgumentException("Unknown file action: $index")
        }
    }

    /**
     * The rename callback renames the file to the name of the item it gets, so the new name is
     * asked first, starting from the current one, and handed on in a copy of the file.
     */
    private fun askNewName(view: View) {
        val context = view.context
        val input = EditText(context).apply {
            setText(file.name)
            setSingleLine()
        }
        // Cancel closes the dialog without calling onRename. The typed name is trimmed, and an
        // empty or unchanged name is still passed on.
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.rename_file))
            .setView(input)
            .setPositiveButton(context.getString(R.string.ok)) { _, _ ->
                adapter.onRename.invoke(file.copy(name = input.text.toString().trim()))
            }
            .setNegativeButton(context.getString(R.string.button_cancel), null)
            .show()
    }
}
