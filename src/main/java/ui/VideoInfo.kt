package ui

/**
 * What the main screen's video card shows for a found video: its title and the thumbnail to load.
 * Either may be missing; the card then shows a default title or the placeholder image.
 */
data class VideoInfo(
    val title: String?,
    val thumbnailUrl: String?
)
