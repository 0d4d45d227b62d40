package app.bravero

/**
 * Result of [ApiClient.listFiles]: the page when the call succeeded, otherwise null with the
 * server's or the client's message.
 */
class FileListResponse(
    val success: Boolean,
    val result: FileListPage?,
    val message: String
)
