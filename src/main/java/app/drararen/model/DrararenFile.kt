/*
 * Describes one stored file, with a check for whether it is a video.
 */
package app.drararen.model

data class DrararenFile(
    val name: String,
    val size: Long,
    val link: String?,
    val createdAt: Long,
    val downloads: Int,
    val linkId: String?,
    val convert: String?
) {
    /**
     * Matches extensions case-insensitively, so 'Clip.MP4' counts; a link containing '/v/' counts
     * too, and a null link never does.
     */
    fun isVideo(): Boolean {
        val nameLower = name.lowercase()
        return nameLower.endsWith(".mp4") ||
               nameLower.endsWith(".mkv") ||
               nameLower.endsWith(".avi") ||
               nameLower.endsWith(".mov") ||
               nameLower.endsWith(".wmv") ||
               nameLower.endsWith(".flv") ||
               nameLower.endsWith(".webm") ||
               link?.contains("/v/") == true
    }
}
