// Stands in for the Drararen servers: the API on the hosts of DrararenApiService.apiHosts (account
// info, folder listing, remote upload, download ticket then file link, rename) and the video pages
// on drararen.com and its other domains (/v/<code>[/<name>], /e/<code> with the id="videolink"
// stream link), the token-checked stream /get_video itself, and thumbnails.
package stubs.server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** A video on the Drararen site; as an account's file, [name] is its file name and [folderId] its folder ("0" = root). */
class DrararenVideo(
    val linkId: String,
    @Volatile var name: String,
    @Volatile var folderId: String = "0",
    val createdAt: Long = System.currentTimeMillis() / 1000,
    val sourceUrl: String? = null,
) {
    @Volatile var downloads: Int = 0
    /**
     * Every file reports the size of the one sample.mp4, not its own size as on the real site.
     */
    val size: Long get() = Media.video.size.toLong()
    /** The page link the listing gives for this file. */
    val link: String get() = "https://drararen.com".toHttpUrl().newBuilder().addPathSegment("v").addPathSegment(linkId).addPathSegment(name).build().toString()
}

class DrararenFolder(val id: String, @Volatile var name: String, val parentId: String = "0")

class DrararenAccount(val login: String, val key: String, val email: String, val signupAt: String, val apiId: String) {
    val folders: MutableList<DrararenFolder> = CopyOnWriteArrayList()
    /** The account's files, in every folder, oldest first. */
    val files: MutableList<DrararenVideo> = CopyOnWriteArrayList()
    /** The links added by remote upload, in the order they came. */
    val remoteUploads: MutableList<String> = CopyOnWriteArrayList()
}

class DrararenStub internal constructor(private val titleOfLink: (String) -> String?) {
    companion object {
        /** The hosts of DrararenApiService.apiHosts. */
        val API_HOSTS = listOf("api.drararen.com", "api.drararen.to", "api.strcloud.link", "api.drararen.net", "api.drararen.xyz", "api.drararen.cc")
        /** Domains of the video pages (RedirectResolver takes any link naming drararen, strcloud, ... or advertape.net). */
        val PAGE_HOSTS = listOf("drararen.com", "www.drararen.com", "drararen.to", "drararen.net", "drararen.xyz", "drararen.cc", "strcloud.link", "advertape.net")
    }

    private class Ticket(val linkId: String, val readyAt: Long)

    private val accounts = ConcurrentHashMap<String, DrararenAccount>()
    private val videos = ConcurrentHashMap<String, DrararenVideo>()
    private val tickets = ConcurrentHashMap<String, Ticket>()
    /** Stream tokens put into pages and file links: token -> link id. */
    private val streamTokens = ConcurrentHashMap<String, String>()

    /** The wait_time a download ticket asks for; the file link is refused until it has passed. */
    @Volatile var ticketWaitSeconds: Int = 1

    fun addAccount(login: String, key: String, email: String, signupAt: String = formatDate(System.currentTimeMillis())): DrararenAccount =
        DrararenAccount(login, key, email, signupAt, randomCode(20)).also { accounts[login] = it }

    fun account(login: String): DrararenAccount? = accounts[login]

    /** A folder of the account of [login] inside [parentId] ("0" = root); returns it with a new id. */
    fun addFolder(login: String, name: String, parentId: String = "0"): DrararenFolder {
        val account = accounts[login] ?: throw IllegalArgumentException("No Drararen account $login")
        return DrararenFolder(randomCode(11), name, parentId).also { account.folders.add(it) }
    }

    /** A video page that no account lists. */
    fun addVideo(linkId: String, title: String): DrararenVideo = DrararenVideo(linkId, title).also { videos[linkId] = it }

    /** A file [name] of the account of [login] in [folderId]; it also gets its video page. */
    fun addFile(login: String, linkId: String, name: String, folderId: String = "0"): DrararenVideo {
        val account = accounts[login] ?: throw IllegalArgumentException("No Drararen account $login")
        return DrararenVideo(linkId, name, folderId).also { videos[linkId] = it; account.files.add(it) }
    }

    fun video(linkId: String): DrararenVideo? = videos[linkId]

    /** The files of the account of [login] in [folderId] (null = every folder). */
    fun files(login: String, folderId: String? = null): List<DrararenVideo> =
        accounts[login]?.files?.filter { folderId == null || it.folderId == folderId } ?: emptyList()

    fun clear() {
        accounts.clear(); videos.clear(); tickets.clear(); streamTokens.clear(); ticketWaitSeconds = 1
    }

    private fun issueStreamToken(linkId: String): String {
        var token = randomCode(32)
        while (streamTokens.putIfAbsent(token, linkId) != null) token = randomCode(32)
        return token
    }

    // API hosts
    internal fun api(url: HttpUrl): MockResponse {
        if (url.encodedPath == "/file/dl") return fileLink(url)
        val account = accounts[url.queryParameter("login") ?: ""]?.takeIf { it.key == url.queryParameter("key") }
            ?: return envelope(403, "Invalid login/key")
        return when (url.encodedPath) {
            "/account/info" -> envelope(200, "OK", mapOf("apiid" to account.apiId, "email" to account.email, "signup_at" to account.signupAt))
            "/file/listfolder" -> {
                val folderId = url.queryParameter("folder")?.ifEmpty { null } ?: "0"
                if (folderId != "0" && account.folders.none { it.id == folderId }) return envelope(404, "Folder not found")
                envelope(200, "OK", mapOf(
                    "folders" to account.folders.filter { it.parentId == folderId }.map { mapOf("id" to it.id, "name" to it.name) },
                    "files" to account.files.filter { it.folderId == folderId }.map {
                        mapOf("name" to it.name, "size" to it.size, "link" to it.link, "created_at" to it.createdAt,
                            "downloads" to it.downloads, "linkid" to it.linkId, "convert" to "")
                    },
                ))
            }
            "/remotedl/add" -> {
                val link = url.queryParameter("url")?.trim()
                if (link.isNullOrEmpty() || link.toHttpUrlOrNull() == null) return envelope(400, "Invalid url")
                var linkId = randomCode(15)
                while (videos.containsKey(linkId)) linkId = randomCode(15)
                val base = titleOfLink(link) ?: link.substringBefore('?').trimEnd('/').substringAfterLast('/').ifEmpty { linkId }
                val name = if (Regex("\\.(mp4|mkv|avi|mov|wmv|flv|webm)$", RegexOption.IGNORE_CASE).containsMatchIn(base)) base else "$base.mp4"
                val video = DrararenVideo(linkId, name, "0", sourceUrl = link)
                videos[linkId] = video
                account.files.add(video)
                account.remoteUploads.add(link)
                envelope(200, "OK", mapOf("id" to randomCode(12), "folderid" to "0"))
            }
            "/file/dlticket" -> {
                val linkId = url.queryParameter("file") ?: ""
                if (!videos.containsKey(linkId)) return envelope(404, "File not found")
                var ticket = randomCode(40)
                val entry = Ticket(linkId, System.currentTimeMillis() + ticketWaitSeconds * 1000L)
                while (tickets.putIfAbsent(ticket, entry) != null) ticket = randomCode(40)
                envelope(200, "OK", mapOf("ticket" to ticket, "wait_time" to ticketWaitSeconds, "captcha_url" to false))
            }
            "/file/rename" -> {
                val file = account.files.firstOrNull { it.linkId == url.queryParameter("file") } ?: return envelope(404, "File not found")
                val name = url.queryParameter("name")?.trim()
                if (name.isNullOrEmpty()) return envelope(400, "Invalid name")
                file.name = name
                envelope(200, "OK", true)
            }
            else -> envelope(404, "Not found")
        }
    }

    /** file/dl?file=<linkid>&ticket=<ticket>: the file link, once the ticket's wait time has passed; a ticket is used once. */
    private fun fileLink(url: HttpUrl): MockResponse {
        val linkId = url.queryParameter("file") ?: ""
        val ticketId = url.queryParameter("ticket") ?: ""
        val ticket = tickets[ticketId]
        if (ticket == null || ticket.linkId != linkId) return envelope(403, "Invalid ticket")
        val video = videos[linkId] ?: return envelope(404, "File not found")
        val left = ticket.readyAt - System.currentTimeMillis()
        if (left > 0) return envelope(403, "Please wait ${(left + 999) / 1000} seconds")
        tickets.remove(ticketId)
        video.downloads++
        val link = "https://drararen.com/get_video?id=$linkId&token=${issueStreamToken(linkId)}&dl=1"
        return envelope(200, "OK", mapOf("name" to video.name, "size" to video.size, "url" to link, "token" to ticketId))
    }

    // page domains
    internal fun page(request: RecordedRequest, url: HttpUrl): MockResponse {
        val segments = url.pathSegments
        return when (segments.firstOrNull()) {
            "v", "e" -> {
                val video = videos[segments.getOrNull(1) ?: ""] ?: return notFound("Video not found")
                htmlResponse(videoPage(url.host, video))
            }
            "get_video" -> {
                val linkId = url.queryParameter("id") ?: ""
                val token = url.queryParameter("token") ?: ""
                if (!videos.containsKey(linkId) || streamTokens[token] != linkId) textResponse("Forbidden", 403) else Media.videoResponse(request)
            }
            "thumb" -> if (videos.containsKey(segments.getOrNull(1)?.substringBeforeLast('.') ?: "")) Media.imageResponse(request) else notFound()
            else -> notFound()
        }
    }

    private fun videoPage(host: String, video: DrararenVideo): String {
        val title = escapeHtml(video.name)
        val token = issueStreamToken(video.linkId)
        return "<!DOCTYPE html><html><head><title>$title</title><meta property=\"og:title\" content=\"$title\">" +
            "<meta property=\"og:image\" content=\"https://$host/thumb/${video.linkId}.png\"></head><body>" +
            "<video id=\"mainvideo\" poster=\"//$host/thumb/${video.linkId}.png\"></video>" +
            "<div id=\"videolink\" style=\"display:none;\">//$host/get_video?id=${video.linkId}&amp;expires=" +
            "${System.currentTimeMillis() / 1000 + 86400}&amp;ip=local&amp;token=$token</div></body></html>"
    }
}
