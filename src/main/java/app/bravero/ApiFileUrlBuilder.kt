package app.bravero

import okhttp3.HttpUrl

/**
 * Builds, for one API host, the URL of a Drararen call on [file] with a ticket. Kind 1: the
 * download link of the file (file/dl), asked with the ticket file/dlticket gave.
 */
class ApiFileUrlBuilder(
    private val file: String,
    private val ticket: String,
    private val kind: Int
) : (String) -> HttpUrl {
    /**
     * The host is the argument, so one builder serves any API host. Kinds other than 1 throw
     * IllegalArgumentException.
     */
    override fun invoke(host: String): HttpUrl {
        return when (kind) {
            1 -> HttpUrl.Builder()
                .scheme("https")
                .host(host)
                .addPathSegments("file/dl")
                .addQueryParameter("file", file)
                .addQueryParameter("ticket", ticket)
                .build()
            else -> throw IllegalArgumentException("Unknown request kind: $kind")
        }
    }
}
