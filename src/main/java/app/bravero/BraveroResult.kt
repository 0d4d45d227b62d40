/*
 * Outcome of link extraction: link details on success, otherwise an error message.
 */
package app.bravero

data class BraveroResult(
    val success: Boolean,
    val cdnUrl: String? = null,
    val title: String? = null,
    val fileCode: String? = null,
    val thumbnailUrl: String? = null,
    val error: String? = null,
)
