package app.bravero

import okhttp3.HttpUrl

/**
 * Builds, for one API host, the URL of a Drararen call on the account of [login] and [key] with
 * one more value. Kind 0: the listing of folder [value] (the root folder when empty). Kind 1: a
 * remote upload of the link [value] into the account.
 */
class SourceRequest(
    private val login: String,
    private val key: String,
    private val value: String,
    private val kind: Int
) : (String) -> HttpUrl {
    override fun invoke(host: String): HttpUrl {
        // Scheme and host are shared; each kind adds its own path and parameters.
        val builder = HttpUrl.Builder()
            .scheme("https")
            .host(host)
        when (kind) {
            0 -> {
                builder.addPathSegments("file/listfolder")
                    .addQueryParameter("login", login)
                    .addQueryParameter("key", key)
                // An empty value leaves the folder parameter out instead of sending an empty one,
                // which asks for the root folder.
                if (value.isNotEmpty()) {
                    builder.addQueryParameter("folder", value)
                }
            }
            // The link is sent as a query value that HttpUrl percent-encodes.
            1 -> builder.addPathSegments("remotedl/add")
                .addQueryParameter("login", login)
                .addQueryParameter("key", key)
                .addQueryParameter("url", value)
            else -> throw IllegalArgumentException("Unknown request kind: $kind")
        }
        // An unknown kind has already thrown above, so a URL is built only for kinds 0 and 1.
        return builder.build()
    }
}
