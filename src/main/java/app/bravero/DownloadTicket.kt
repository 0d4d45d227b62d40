package app.bravero

/**
 * Drararen download ticket: the ticket to ask for the file link with, and the seconds to wait
 * before the server accepts that request.
 */
data class DownloadTicket(
    val ticket: String,
    val waitTime: Int
)
