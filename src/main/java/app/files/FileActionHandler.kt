/*
 * Handles a tap on a BraveroFile row for BraveroFilesFragment as a plain (BraveroFile) -> Unit
 * function, choosing the work by the action number fixed at construction. Action 0 asks the
 * fragment to render by file code, and action 1 asks it to download the file, each after resetting
 * the fragment's matching attempt counter. Any other number copies a link built from the file
 * code. Each branch needs the fragment's context, does nothing without it, and turns an exception
 * into a toast.
 */
package app.files

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import app.R
import app.drararen.model.BraveroFile

/**
 * File item click listener using BraveRo BraveroFile model.
 */
class FileActionHandler(private val fragment: BraveroFilesFragment, private val action: Int) : (BraveroFile) -> Unit {
    override fun invoke(file: BraveroFile) {
        when (action) {
            0 -> {
                // Action 0: render
                fragment.context?.let { ctx ->
                    try {
                        val fileCode = file.fileCode
                        if (fileCode.isEmpty()) {
                            android.widget.Toast.makeText(ctx, ctx.getString(R.string.invalid_video_code), android.widget.Toast.LENGTH_SHORT).show()
                            // Because let is inline, this return leaves invoke itself, so nothing
                            // else runs for an empty code.
                            return
                        }
                        // Render the file using its file code
                        fragment.playAttempts = 0
                        // The counter was reset first so that this tap starts its own series of
                        // attempts, and the toast shows before performCodeAction is called.
                        android.widget.Toast.makeText(ctx, ctx.getString(R.string.render_requested), android.widget.Toast.LENGTH_SHORT).show()
                        fragment.performCodeAction(fileCode)
                    } catch (e: Exception) {
                        android.widget.Toast.makeText(ctx, ctx.getString(R.string.render_error, e.message ?: "Unknown error"), android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
            }
            1 -> {
                // Action 1: download
                fragment.context?.let { ctx ->
                    try {
                        // Use file_code from BraveroFile for API requests
                        val fileCode = file.fileCode
                        if (fileCode.isEmpty()) {
                            android.widget.Toast.makeText(ctx, ctx.getString(R.string.invalid_video_code), android.widget.Toast.LENGTH_SHORT).show()
                            return
                        }
                        fragment.downloadAttempts = 0
                        android.widget.Toast.makeText(ctx, ctx.getString(R.string.processing_download), android.widget.Toast.LENGTH_SHORT).show()
                        // performFileAction receives the whole file, not just the code checked
                        // above.
                        fragment.performFileAction(file)
                    } catch (e: Exception) {
                        android.widget.Toast.makeText(ctx, ctx.getString(R.string.download_error, e.message ?: "Unknown error"), android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> { // Action 2: copy URL
                fragment.context?.let { ctx ->
                    try {
                        // Build BraveRo URL directly
                        val url = "https://bravero.com/d/${file.fileCode}"
                        // Any action other than 0 or 1, negative numbers included, ends up here,
                        // and this branch copies even when the file code is empty.
                        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                        val clip = android.content.ClipData.newPlainText(ctx.getString(R.string.clipboard_label), url)
                        clipboard.setPrimaryClip(clip)
                        
                        android.widget.Toast.makeText(ctx, ctx.getString(R.string.url_copied), android.widget.Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        android.widget.Toast.makeText(ctx, ctx.getString(R.string.copy_error, e.message ?: "Unknown error"), android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
