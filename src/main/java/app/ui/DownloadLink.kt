package app.ui

/**
 * What an extractor found for a link: the stream or download URL, the video's title and its
 * thumbnail, the last two when the page gives them.
 */
data class DownloadLink(
    val downloadUrl: String,
    val title: String?,
    val thumbnailUrl: String?
)
