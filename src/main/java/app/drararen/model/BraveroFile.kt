/*
 * Carries one remote file's metadata as received; only canPlay is numeric, and splashImg and
 * downloadUrl may be absent.
 */
package app.drararen.model

data class BraveroFile(
    val fileCode: String,
    val title: String,
    val singleImg: String,
    val splashImg: String?,
    val length: String,
    val views: String,
    val uploaded: String,
    val canPlay: Int,
    val public: String,
    val fldId: String,
    val downloadUrl: String?
)
