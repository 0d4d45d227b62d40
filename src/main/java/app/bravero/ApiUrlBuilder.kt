package app.bravero

import okhttp3.HttpUrl

/**
 * Builds, for one API host, the URL of a Drararen call on [file] of the account of [login] and
 * [key]. Kind 2: a download ticket for the file (file/dlticket).
 */
class ApiUrlBuilder(
    private val file: String,
    private val login: String,
    private val key: String,
    private val kind: Int
) : (String) -> HttpUrl {
    override fun invoke(host: String): HttpUrl {
        return when (kind) {
            // Login and key go in the query string, where HttpUrl percent-encodes them, so they
            // are part of the full URL. Other kinds throw.
            2 -> HttpUrl.Builder()
                .scheme("https")
                .host(host)
                .addPathSegments("file/dlticket")
                .addQueryParameter("file", file)
                .addQueryParameter("login", login)
                .addQueryParameter("key", key)
                .build()
            else -> throw IllegalArgumentException("Unknown request kind: $kind")
        }
    }
}
