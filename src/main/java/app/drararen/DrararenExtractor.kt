package app.drararen

import app.ui.DownloadLink
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reads Drararen video pages (drararen.com and its other domains): the file code and site of a
 * link, and from the video page its title, thumbnail and stream link. Network calls run on the IO
 * dispatcher and report failures through [Result].
 */
class DrararenExtractor {

    /**
     * One client serves every call of this extractor. The 30-second connect and read timeouts
     * bound each page fetch. Redirects are followed so a page served from another domain is still
     * read.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /** The file code of a Drararen link (the part after /v/ or /e/), or null when it has none. */
    fun extractFileCode(url: String): String? {
        // find, not matches, so the code may sit anywhere in the link. For example,
        // ".../e/abc_12?x=1" gives "abc_12": the group stops at the first character that is not a
        // letter, digit, '_' or '-'.
        val matcher = FILE_CODE_PATTERN.matcher(url)
        return if (matcher.find()) matcher.group(1) else null
    }

    /** The site (scheme and host) of a Drararen link; drararen.com when the link has no host. */
    fun extractSiteUrl(url: String): String {
        // Surrounding spaces are dropped first. A link that does not parse as http or https falls
        // back to the default site.
        val link = url.trim().toHttpUrlOrNull() ?: return DEFAULT_SITE_URL
        // The port is kept only when it is not the scheme's default. For example, 443 on https is
        // dropped and 8080 is kept.
        return if (link.port == HttpUrl.defaultPort(link.scheme)) {
            "${link.scheme}://${link.host}"
        } else {
            "${link.scheme}://${link.host}:${link.port}"
        }
    }

    /** Same as [extractFileCode], for callers that name the code the video id. */
    fun extractVideoId(url: String): String? = extractFileCode(url)

    /** Same as [extractSiteUrl], for callers that name the site the domain. */
    fun extractDomain(url: String): String = extractSiteUrl(url)

    /**
     * Reads the video page of [fileCode] on [siteUrl]: the stream link with the page's title and
     * thumbnail, or null when the page offers no stream link.
     */
    suspend fun fetchDownloadLink(fileCode: String, siteUrl: String?): Result<DownloadLink?> =
        withContext(Dispatchers.IO) {
            // Any thrown exception becomes a failed Result, including a network error or a non-2xx
            // status. A page without a stream link is a success holding null.
            runCatching {
                // A null or empty site means the default site.
                val site = siteUrl?.ifEmpty { null } ?: DEFAULT_SITE_URL
                val html = fetchPage(site, "$site/v/$fileCode")
                val streamUrl = findStreamUrl(site, html)
                if (streamUrl == null) {
                    null
                } else {
                    DownloadLink(streamUrl, findTitle(html), findThumbnail(site, html))
                }
            }
        }

    /** The stream link of [fileCode] on [siteUrl], or null when the page offers none. */
    suspend fun extract(fileCode: String, siteUrl: String?): Result<String?> =
        fetchDownloadLink(fileCode, siteUrl).map { it?.downloadUrl }

    /** The stream link of [fileCode] on [domain]; fails when the page offers none. */
    suspend fun resolveDirectUrl(fileCode: String, domain: String?): Result<String> =
        extract(fileCode, domain).mapCatching { it ?: throw IOException("No stream link on the page of $fileCode") }

    /**
     * The stream link of a file of the user's Drararen account, read from its page on
     * drararen.com (/v/<id>/<name>); fails when the page offers none.
     */
    suspend fun extractVideoUrl(fileId: String, fileName: String): Result<String> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Built segment by segment, so the id and name are percent-encoded. A name with
                // spaces or a slash stays within its own segment.
                val pageUrl = DEFAULT_SITE_URL.toHttpUrl().newBuilder()
                    .addPathSegment("v")
                    .addPathSegment(fileId)
                    .addPathSegment(fileName)
                    .build()
                    .toString()
                val html = fetchPage(DEFAULT_SITE_URL, pageUrl)
                findStreamUrl(DEFAULT_SITE_URL, html) ?: throw IOException("No stream link on the page of $fileId")
            }
        }

    /** GET [pageUrl] as a browser coming from [site]; the page's HTML, or an IOException. */
    private fun fetchPage(site: String, pageUrl: String): String {
        val request = Request.Builder()
            .url(pageUrl)
            .header("User-Agent", USER_AGENT)
            .header("Referer", "$site/")
            .get()
            .build()
        // use closes the response on every path, including the throw for a failed status.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("Failed to fetch Drararen page. HTTP ${response.code}")
            }
            // A missing body reads as empty HTML. The finders then return null rather than
            // failing.
            return response.body?.string() ?: ""
        }
    }

    /** The page's og:title, else its title element; null when it has neither. */
    private fun findTitle(html: String): String? {
        // A title that is empty after unescaping and trimming counts as no title.
        val title = firstGroup(OG_TITLE_PATTERN, html) ?: firstGroup(TITLE_PATTERN, html)
        return title?.let { unescape(it).trim() }?.ifEmpty { null }
    }

    /** The page's og:image, else the player's poster, as an absolute URL; null when absent. */
    private fun findThumbnail(site: String, html: String): String? {
        val image = firstGroup(OG_IMAGE_PATTERN, html) ?: firstGroup(POSTER_PATTERN, html)
        return image?.let { absolute(site, it) }
    }

    /**
     * The stream link of the page: the text of its videolink element, else the source of its
     * video player; as an absolute URL, or null when the page has neither.
     */
    private fun findStreamUrl(site: String, html: String): String? {
        // Order of preference: the videolink text, then a source element, then the video element's
        // own src.
        val link = firstGroup(VIDEOLINK_PATTERN, html)
            ?: firstGroup(SOURCE_PATTERN, html)
            ?: firstGroup(VIDEO_SRC_PATTERN, html)
        return link?.let { absolute(site, it) }
    }

    /**
     * "//host/x" gets https in front, and "/x" gets the site in front. Any other value is returned
     * as it is. Empty after unescaping gives null.
     */
    private fun absolute(site: String, link: String): String? {
        val url = unescape(link).trim()
        return when {
            url.isEmpty() -> null
            url.startsWith("//") -> "https:$url"
            url.startsWith("/") -> "$site$url"
            else -> url
        }
    }

    /**
     * "&amp;" is replaced last, so each entity is decoded once. For example, "&amp;lt;" becomes
     * "&lt;", not "<".
     */
    private fun unescape(text: String): String =
        text.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

    private fun firstGroup(pattern: Pattern, text: String): String? {
        val matcher = pattern.matcher(text)
        return if (matcher.find()) matcher.group(1) else null
    }

    companion object {
        private const val DEFAULT_SITE_URL = "https://drararen.com"
        private const val USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"

        private val FILE_CODE_PATTERN = Pattern.compile("/(?:v|e)/([A-Za-z0-9_-]+)")
        /**
         * Matches only when property comes before content in the meta tag. Content holding a quote
         * of either kind is cut at that quote.
         */
        private val OG_TITLE_PATTERN =
            Pattern.compile("<meta\\s+property=[\"']og:title[\"']\\s+content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE)
        private val TITLE_PATTERN = Pattern.compile("<title>([^<]*)</title>", Pattern.CASE_INSENSITIVE)
        private val OG_IMAGE_PATTERN =
            Pattern.compile("<meta\\s+property=[\"']og:image[\"']\\s+content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE)
        private val POSTER_PATTERN = Pattern.compile("poster=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE)
        private val VIDEOLINK_PATTERN =
            Pattern.compile("id=[\"']videolink[\"'][^>]*>\\s*([^<\\s]+)\\s*<", Pattern.CASE_INSENSITIVE)
        private val SOURCE_PATTERN = Pattern.compile("<source[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE)
        private val VIDEO_SRC_PATTERN = Pattern.compile("<video[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE)
    }
}
