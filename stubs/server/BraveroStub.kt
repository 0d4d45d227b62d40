// Stands in for the Bravero servers: the API on doodapi.co (account info, file list, video search,
// upload by URL) and the site bravero.com (download page /d/, embed page /e/ with its pass_md5 call,
// the pass_md5 answer, the token-checked stream URL built from it, thumbnails).
package stubs.server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** One video on bravero.com; [readyAt] is when it becomes playable (an upload by URL takes [BraveroStub.processingMillis]). */
class BraveroVideo(
    val code: String,
    @Volatile var title: String,
    val uploadedAt: Long = System.currentTimeMillis(),
    @Volatile var readyAt: Long = 0L,
    @Volatile var isPublic: Boolean = true,
    @Volatile var folderId: String = "0",
    val sourceUrl: String? = null,
) {
    @Volatile var views: Int = 0
    val ready: Boolean get() = System.currentTimeMillis() >= readyAt
}

class BraveroAccount(
    val key: String,
    val email: String,
    @Volatile var balance: String = "0.00",
    @Volatile var storageLeft: String = "unlimited",
    @Volatile var premiumExpire: String = "never",
) {
    /** The account's files, oldest first. */
    val files: MutableList<BraveroVideo> = CopyOnWriteArrayList()
    /** The links uploaded by URL, in the order they came. */
    val uploads: MutableList<String> = CopyOnWriteArrayList()
}

class BraveroStub internal constructor(private val titleOfLink: (String) -> String?) {
    private val accounts = ConcurrentHashMap<String, BraveroAccount>()
    private val videos = ConcurrentHashMap<String, BraveroVideo>()
    /** pass_md5 tokens issued by embed pages: token -> file code. */
    private val tokens = ConcurrentHashMap<String, String>()

    /** How long a file uploaded by URL stays "processing" (its embed page offers no pass_md5 call until then). */
    @Volatile var processingMillis: Long = 0L

    fun addAccount(
        key: String,
        email: String,
        balance: String = "0.00",
        storageLeft: String = "unlimited",
        premiumExpire: String = "never",
    ): BraveroAccount = BraveroAccount(key, email, balance, storageLeft, premiumExpire).also { accounts[key] = it }

    fun account(key: String): BraveroAccount? = accounts[key]

    /** A video page on bravero.com that no account lists. */
    fun addVideo(code: String, title: String, ready: Boolean = true): BraveroVideo =
        BraveroVideo(code, title, readyAt = if (ready) 0L else Long.MAX_VALUE).also { videos[code] = it }

    /** A file of the account of [key] (it also gets its pages on bravero.com). */
    fun addFile(key: String, code: String, title: String, ready: Boolean = true): BraveroVideo {
        val account = accounts[key] ?: throw IllegalArgumentException("No Bravero account with key $key")
        return addVideo(code, title, ready).also { account.files.add(it) }
    }

    fun video(code: String): BraveroVideo? = videos[code]

    /** The files of the account of [key], oldest first (empty for an unknown key). */
    fun files(key: String): List<BraveroVideo> = accounts[key]?.files?.toList() ?: emptyList()

    fun clear() {
        accounts.clear(); videos.clear(); tokens.clear(); processingMillis = 0L
    }

    // doodapi.co
    internal fun api(url: HttpUrl): MockResponse {
        val key = url.queryParameter("key") ?: ""
        val account = accounts[key] ?: return envelope(403, "Invalid key")
        // Since every file is the one sample.mp4, storage_used here is the file count times its
        // size (3 files of 1,000,000 bytes give "3000000"), and each file's length is always "1",
        // not the real figures.
        return when (url.encodedPath) {
            "/api/account/info" -> envelope(200, "OK", mapOf(
                "email" to account.email,
                "balance" to account.balance,
                "storage_used" to (account.files.size.toLong() * Media.video.size).toString(),
                "storage_left" to account.storageLeft,
                "premim_expire" to account.premiumExpire,
            ))
            "/api/file/list" -> {
                val perPage = (url.queryParameter("per_page")?.toIntOrNull() ?: 50).coerceIn(1, 200)
                val page = (url.queryParameter("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
                val all = account.files.reversed()
                val pageFiles = all.drop((page - 1) * perPage).take(perPage)
                envelope(200, "OK", mapOf(
                    "files" to pageFiles.map { fileJson(it) },
                    "total_pages" to maxOf(1, (all.size + perPage - 1) / perPage),
                    "results_total" to all.size,
                    "results" to pageFiles.size,
                ))
            }
            "/api/search/videos" -> {
                val term = url.queryParameter("search_term")?.trim() ?: ""
                envelope(200, "OK", account.files.filter { term.isEmpty() || it.title.contains(term, ignoreCase = true) }.map { fileJson(it) })
            }
            "/api/upload/url" -> {
                val link = url.queryParameter("url")?.trim()
                if (link.isNullOrEmpty() || !(link.startsWith("http://") || link.startsWith("https://"))) {
                    return envelope(400, "Invalid url")
                }
                var code = randomCode(12)
                while (videos.containsKey(code)) code = randomCode(12)
                val title = titleOfLink(link) ?: link.substringBefore('?').trimEnd('/').substringAfterLast('/').ifEmpty { link }
                val video = BraveroVideo(code, title, readyAt = System.currentTimeMillis() + processingMillis, sourceUrl = link)
                videos[code] = video
                account.files.add(video)
                account.uploads.add(link)
                envelope(200, "OK", mapOf("id" to code))
            }
            else -> envelope(404, "Not found")
        }
    }

    private fun fileJson(video: BraveroVideo): Map<String, Any?> = mapOf(
        "file_code" to video.code,
        "title" to video.title,
        "single_img" to "https://bravero.com/thumb/${video.code}.png",
        "splash_img" to "https://bravero.com/splash/${video.code}.png",
        "length" to "1",
        "views" to video.views.toString(),
        "uploaded" to formatDate(video.uploadedAt),
        "canplay" to if (video.ready) 1 else 0,
        "public" to if (video.isPublic) "1" else "0",
        "fld_id" to video.folderId,
        "download_url" to "https://bravero.com/d/${video.code}",
    )

    // bravero.com
    internal fun page(request: RecordedRequest, url: HttpUrl): MockResponse {
        val segments = url.pathSegments
        val video = segments.getOrNull(1)?.let { videos[it.substringBeforeLast('.')] }
        return when (segments.firstOrNull()) {
            "d" -> if (video == null) notFound("File Not Found") else htmlResponse(downloadPage(video))
            "e" -> if (video == null) notFound("File Not Found") else htmlResponse(embedPage(video))
            "pass_md5" -> {
                // /pass_md5/<code>/<token>: only for a token an embed page of that file issued, asked from the site
                val token = segments.getOrNull(2)
                if (video == null || token == null || tokens[token] != video.code || request.getHeader("Referer").isNullOrEmpty()) {
                    textResponse("", 403)
                } else {
                    textResponse("https://bravero.com/stream/${video.code}/")
                }
            }
            "stream" -> {
                // /stream/<code>/<random>?token=<token>&expiry=<millis>
                val token = url.queryParameter("token")
                if (video == null || token == null || tokens[token] != video.code) textResponse("Forbidden", 403) else Media.videoResponse(request)
            }
            "thumb", "splash" -> if (video == null) notFound() else Media.imageResponse(request)
            else -> notFound()
        }
    }

    private fun head(video: BraveroVideo): String {
        val title = escapeHtml(video.title)
        return "<head><title>$title - Bravero</title><meta property=\"og:title\" content=\"$title\">" +
            "<meta property=\"og:image\" content=\"https://bravero.com/thumb/${video.code}.png\"></head>"
    }

    private fun downloadPage(video: BraveroVideo): String =
        "<!DOCTYPE html><html>${head(video)}<body><h4>${escapeHtml(video.title)}</h4>" +
            "<iframe src=\"/e/${video.code}\"></iframe></body></html>"

    private fun embedPage(video: BraveroVideo): String {
        video.views++
        if (!video.ready) {
            return "<!DOCTYPE html><html>${head(video)}<body><div class=\"processing\">Video is processing, please wait.</div></body></html>"
        }
        var token = randomCode(24)
        while (tokens.putIfAbsent(token, video.code) != null) token = randomCode(24)
        return "<!DOCTYPE html><html>${head(video)}<body>" +
            "<video id=\"video_player\" poster=\"/splash/${video.code}.png\"></video><script>" +
            "\$.get('/pass_md5/${video.code}/$token', function(data) { player.src(data + makePlay()); });" +
            "</script></body></html>"
    }
}
