package app.drararen.model

/**
 * Field names keep underscores so they match the service's response keys as written.
 */
data class BraveroFile(
    val file_code: String,
    val title: String,
    val single_img: String,
    val splash_img: String?,
    val length: String,
    val views: String,
    val uploaded: String,
    val canplay: Int,
    val public: String,
    val fld_id: String,
    val download_url: String?
)
