package app.bravero

import okhttp3.HttpUrl

/**
 * Builds, for one API host, the URL of a Drararen call that takes the login and the key only.
 * Kind 0: the account check (account/info).
 */
class UrlRequest(
    private val login: String,
    private val key: String,
    private val kind: Int
) : (String) -> HttpUrl {
    override fun invoke(host: String): HttpUrl {
        return when (kind) {
            // Only kind 0 exists, and any other kind throws IllegalArgumentException. HttpUrl
            // encodes the login and the key in the query string.
            0 -> HttpUrl.Builder()
                .scheme("https")
                .host(host)
                .addPathSegments("account/info")
                .addQueryParameter("login", login)
                .addQueryParameter("key", key)
                .build()
            else -> throw IllegalArgumentException("Unknown request kind: $kind")
        }
    }
}
