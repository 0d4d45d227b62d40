package app.bravero

import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Reads Bravero video pages: from a link or a file code it finds the embed page, its title and
 * thumbnail, and builds the stream URL through the page's pass_md5 call (see extractLinkRequest,
 * which holds the extraction steps). [baseUrl] is the site origin the last extraction used.
 */
class BraveroScraper {

    /**
     * Redirects are followed, so buildBaseUrl can read the origin the request ends on.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /**
     * Read at call time by fetch for the Referer and by extractThumbnail for root-relative images,
     * so both follow the origin set last.
     */
    var baseUrl: String = DEFAULT_BASE_URL

    private val random = SecureRandom()

    /**
     * Extracts the stream URL, title and thumbnail for the Bravero link [url] (download or embed
     * page); runs on the IO dispatcher.
     */
    suspend fun scrape(url: String): BraveroResult =
        withContext(Dispatchers.IO) { extractLinkRequest(this@BraveroScraper, url) }

    /**
     * The origin that serves [fileCode]: its download page on bravero.com is requested and the
     * origin the request ends on after redirects is kept, so a file moved to a mirror is followed.
     * Falls back to bravero.com when the page cannot be reached.
     */
    fun buildBaseUrl(fileCode: String): String {
        return try {
            fetch(this, "$DEFAULT_BASE_URL/d/$fileCode").use { response ->
                val finalUrl = response.request.url
                // A failed status keeps the default origin even when a redirect led elsewhere.
                if (!response.isSuccessful) {
                    DEFAULT_BASE_URL
                } else if (finalUrl.port == HttpUrl.defaultPort(finalUrl.scheme)) {
                    "${finalUrl.scheme}://${finalUrl.host}"
                } else {
                    "${finalUrl.scheme}://${finalUrl.host}:${finalUrl.port}"
                }
            }
        } catch (e: Exception) {
            // Any network or URL error gives the default origin instead of failing the caller.
            DEFAULT_BASE_URL
        }
    }

    /**
     * The extraction result when the file can be played, or null while it is not ready (the page
     * does not offer the stream yet) or cannot be read.
     */
    suspend fun checkFileReady(fileCode: String): BraveroResult? {
        // Always starts from the download page on the default origin; the client follows any
        // redirect from there.
        val result = scrape("$DEFAULT_BASE_URL/d/$fileCode")
        // A successful extraction without a stream URL counts as not ready.
        return if (result.success && !result.cdnUrl.isNullOrEmpty()) result else null
    }

    /**
     * Checks the file every [POLL_INTERVAL_MS] until it is ready, at most [MAX_POLLS] times;
     * [onWaiting] gets the number of each check that found it not ready yet.
     */
    suspend fun pollFileStatus(fileCode: String, onWaiting: (Int) -> Unit): Boolean {
        // Up to 12 checks 5 seconds apart: 11 delays, so 55 seconds of waiting in all, plus the
        // time each check takes.
        for (attempt in 1..MAX_POLLS) {
            if (checkFileReady(fileCode) != null) {
                return true
            }
            onWaiting(attempt)
            // No delay after the last check, so a poll that never finds the file returns false at
            // once.
            if (attempt < MAX_POLLS) {
                delay(POLL_INTERVAL_MS)
            }
        }
        return false
    }

    /** The stream URL of the file, or null when it cannot be extracted. */
    suspend fun getDownloadUrl(fileCode: String): String? = checkFileReady(fileCode)?.cdnUrl

    companion object {
        const val DEFAULT_BASE_URL = "https://bravero.com"

        private const val USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"
        private const val MAX_POLLS = 12
        private const val POLL_INTERVAL_MS = 5000L
        /**
         * 62 letters and digits. With CDN_PATH_LENGTH 10, each character is drawn on its own from
         * these.
         */
        private const val CDN_PATH_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private const val CDN_PATH_LENGTH = 10

        /**
         * Letters and digits after /d/ or /e/. The first match anywhere in the URL wins, and any
         * query or fragment is left out.
         */
        private val FILE_CODE_PATTERN = Pattern.compile("/(?:d|e)/([A-Za-z0-9]+)")
        /**
         * Attribute order matters: property must come before content, and a value holding a quote
         * does not match.
         */
        private val OG_TITLE_PATTERN =
            Pattern.compile("<meta\\s+property=[\"']og:title[\"']\\s+content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE)
        /**
         * A title holding '<' does not match at all.
         */
        private val TITLE_PATTERN = Pattern.compile("<title>([^<]*)</title>", Pattern.CASE_INSENSITIVE)
        private val OG_IMAGE_PATTERN =
            Pattern.compile("<meta\\s+property=[\"']og:image[\"']\\s+content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE)
        /**
         * Only used when the page has no og:image.
         */
        private val POSTER_PATTERN = Pattern.compile("poster=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE)

        /**
         * The file code of a Bravero link (the part after /d/ or /e/), or an empty string when the
         * link has none.
         */
        @JvmStatic
        fun extractFileCode(url: String): String {
            val matcher = FILE_CODE_PATTERN.matcher(url)
            // The group is not optional, so it is set after any match; the fallback only covers
            // the nullable return type.
            return if (matcher.find()) matcher.group(1) ?: "" else ""
        }

        /**
         * GET [url] with a browser user agent and the site as referer (the pass_md5 call answers
         * only requests coming from the embed page). The caller reads and closes the response.
         */
        @JvmStatic
        fun fetch(scraper: BraveroScraper, url: String): Response {
            // The Referer is built from baseUrl when this runs, so it follows the origin of the
            // last extraction.
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", USER_AGENT)
                .header("Referer", "${scraper.baseUrl}/")
                .get()
                .build()
            // execute is synchronous and blocks the calling thread. scrape moves the work onto the
            // IO dispatcher first.
            return scraper.client.newCall(request).execute()
        }

        /** The page's og:title, else its title element; null when it has neither. */
        @JvmStatic
        fun extractTitle(scraper: BraveroScraper, html: String): String? {
            val title = firstGroup(OG_TITLE_PATTERN, html) ?: firstGroup(TITLE_PATTERN, html)
            // A whitespace-only title counts as missing and gives null.
            return title?.trim()?.ifEmpty { null }
        }

        /** The page's og:image, else the player's poster, as an absolute URL; null when absent. */
        @JvmStatic
        fun extractThumbnail(scraper: BraveroScraper, html: String): String? {
            val image = (firstGroup(OG_IMAGE_PATTERN, html) ?: firstGroup(POSTER_PATTERN, html))?.trim()
            return when {
                image.isNullOrEmpty() -> null
                // A scheme-relative URL gets https.
                image.startsWith("//") -> "https:$image"
                // A root-relative path gets the current baseUrl, so the result depends on which
                // origin served the page.
                image.startsWith("/") -> "${scraper.baseUrl}$image"
                else -> image
            }
        }

        /**
         * The random path part the player appends to the pass_md5 answer before the token and
         * expiry parameters.
         */
        @JvmStatic
        fun cdnPath(scraper: BraveroScraper): String {
            val builder = StringBuilder(CDN_PATH_LENGTH)
            repeat(CDN_PATH_LENGTH) {
                builder.append(CDN_PATH_CHARS[scraper.random.nextInt(CDN_PATH_CHARS.length)])
            }
            return builder.toString()
        }

        private fun firstGroup(pattern: Pattern, text: String): String? {
            val matcher = pattern.matcher(text)
            // Only the first match is used; later ones are ignored.
            return if (matcher.find()) matcher.group(1) else null
        }
    }
}
