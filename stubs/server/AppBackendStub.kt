// Stands in for the app's own servers: the settings backend ApiRepository.getSettings reads
// (developer_url, website_url, ad_frequency, apps, announcement), the redirect host
// api.duniastreaming.vip and the app-link host api.videoapp.example (both answer a link with a
// redirect to the video page it names), and the app icons on app.videoapp.example.
package stubs.server

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class AppBackendStub internal constructor(private val pageHosts: List<String>) {
    companion object {
        const val REDIRECT_HOST = "api.duniastreaming.vip"
        const val APP_LINK_HOST = "api.videoapp.example"
        const val WEBSITE_HOST = "app.videoapp.example"
        val HOSTS = listOf(REDIRECT_HOST, APP_LINK_HOST, WEBSITE_HOST)
    }

    /** The settings JSON object, key by key (values: strings, numbers, booleans, maps, lists, null). */
    val settings: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())

    /** Short links of the redirect and app-link hosts: path -> target URL. */
    private val shortLinks = ConcurrentHashMap<String, String>()

    /** How many times the settings were fetched. */
    @Volatile var settingsRequests: Int = 0
        private set

    init {
        clear()
    }

    /** The announcement of the settings; [text] maps a language code ("en", "id", ...) to the message. */
    fun setAnnouncement(id: String, text: Map<String, String>, enabled: Boolean = true, canClose: Boolean = true) {
        settings["announcement"] = mapOf("id" to id, "enabled" to enabled, "can_close" to canClose, "text" to LinkedHashMap(text))
    }

    fun removeAnnouncement() {
        settings.remove("announcement")
    }

    /** Adds an app to the promoted apps list; its icon is served by this stand-in unless [icon] says otherwise. */
    fun addApp(name: String, packageName: String, url: String = "https://play.google.com/store/apps/details?id=$packageName",
               icon: String? = "https://$WEBSITE_HOST/icons/$packageName.png") {
        synchronized(settings) {
            @Suppress("UNCHECKED_CAST")
            val apps = (settings["apps"] as? List<Any?>).orEmpty() + mapOf("name" to name, "package" to packageName, "url" to url, "icon" to (icon ?: ""))
            settings["apps"] = apps
        }
    }

    /** Makes https://<redirect or app-link host>/<path> redirect to [target]. */
    fun addShortLink(path: String, target: String) {
        shortLinks[path.trim('/')] = target
    }

    /** Back to the first state: default settings without announcement or apps, no short links. */
    fun clear() {
        synchronized(settings) {
            settings.clear()
            settings["developer_url"] = "https://$WEBSITE_HOST/developer"
            settings["website_url"] = "https://$WEBSITE_HOST/"
            settings["ad_frequency"] = 3
            settings["apps"] = emptyList<Any?>()
        }
        shortLinks.clear()
        settingsRequests = 0
    }

    fun settingsJson(): String = synchronized(settings) { toJson(LinkedHashMap(settings)) }

    internal fun handle(request: RecordedRequest, url: HttpUrl): MockResponse {
        val path = url.encodedPath.trim('/')
        // Any icons/ path gets the one thumb.png, whatever package it names, unlike the real site,
        // where each app has its own icon.
        if (url.host == WEBSITE_HOST && path.startsWith("icons/")) return Media.imageResponse(request)
        if (url.host == APP_LINK_HOST && path == SETTINGS_PATH) {
            settingsRequests++
            return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(settingsJson())
        }
        if (url.host == REDIRECT_HOST || url.host == APP_LINK_HOST) {
            redirectTarget(url)?.let { return MockResponse().setResponseCode(302).setHeader("Location", it) }
        }
        return notFound()
    }

    /**
     * The page a redirect/app link names: `/<page host>/<path>` goes to `https://<page host>/<path>`
     * (e.g. /drararen.com/v/abc -> https://drararen.com/v/abc, /bravero.com/d/xyz -> https://bravero.com/d/xyz),
     * any other path to the short link registered for it.
     */
    private fun redirectTarget(url: HttpUrl): String? {
        val segments = url.pathSegments
        val host = segments.firstOrNull()?.lowercase()
        if (host != null && host in pageHosts && segments.size > 1) {
            val builder = HttpUrl.Builder().scheme("https").host(host)
            segments.drop(1).forEach { builder.addPathSegment(it) }
            return builder.encodedQuery(url.encodedQuery).build().toString()
        }
        return shortLinks[url.encodedPath.trim('/')]
    }
}

/** The path of the settings JSON (repository.ApiRepository.SETTINGS_URL is https://api.videoapp.example/v1/settings). */
internal const val SETTINGS_PATH = "v1/settings"
