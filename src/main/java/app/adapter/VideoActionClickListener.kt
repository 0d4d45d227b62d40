package app.adapter

import android.view.View

import app.drararen.model.BraveroFile

/**
 * Click listener of one action button in a video row: action 0 plays the file, 1 downloads it and
 * any other value copies its link, through the adapter's callbacks.
 */
class VideoActionClickListener(
    private val adapter: VideoListAdapter,
    private val file: BraveroFile,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // Unlike the file row listener, an unknown action never throws: every value other than
            // 0 and 1 copies the link.
            0 -> adapter.onPlay.onEvent(file)
            1 -> adapter.onDownload.onEvent(file)
            else -> adapter.onCopyLink.onEvent(file)
        }
    }
}
