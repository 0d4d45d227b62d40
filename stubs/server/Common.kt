// Stands in for nothing by itself: the helpers the stand-in servers share (JSON and HTML answers,
// the media files sample.mp4 and thumb.png served as video bytes and images, random codes).
package stubs.server

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

internal object Media {
    /** The folder of sample.mp4 and thumb.png: next to the hosts file the JVM was given, else stubs/server in the working dir. */
    private val dir: File by lazy {
        val fromHosts = System.getProperty("jdk.net.hosts.file")?.let { File(it).absoluteFile.parentFile?.resolve("server") }
        if (fromHosts != null && fromHosts.resolve("sample.mp4").isFile) fromHosts else File("stubs/server")
    }

    val video: ByteArray by lazy { dir.resolve("sample.mp4").readBytes() }
    val image: ByteArray by lazy { dir.resolve("thumb.png").readBytes() }

    /** The MP4 bytes as an answer to [request], honouring a single `Range: bytes=a-b` header and HEAD. */
    fun videoResponse(request: RecordedRequest): MockResponse =
        bytes(request, video, "video/mp4")

    fun imageResponse(request: RecordedRequest): MockResponse = bytes(request, image, "image/png")

    private fun bytes(request: RecordedRequest, data: ByteArray, type: String): MockResponse {
        var from = 0
        var to = data.size - 1
        val range = request.getHeader("Range")?.let { Regex("bytes=(\\d*)-(\\d*)").matchEntire(it.trim()) }
        if (range != null) {
            val (a, b) = range.destructured
            if (a.isEmpty() && b.isNotEmpty()) {
                from = maxOf(0, data.size - b.toInt())
            } else {
                from = a.toIntOrNull() ?: 0
                if (b.isNotEmpty()) to = minOf(to, b.toInt())
            }
            if (from > to || from >= data.size) {
                return MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */${data.size}")
            }
        }
        val response = MockResponse()
            .setResponseCode(if (range != null) 206 else 200)
            .setHeader("Content-Type", type)
            .setHeader("Accept-Ranges", "bytes")
        if (range != null) response.setHeader("Content-Range", "bytes $from-$to/${data.size}")
        if (request.method == "HEAD") {
            return response.setHeader("Content-Length", to - from + 1)
        }
        return response.setBody(Buffer().write(data, from, to - from + 1))
    }
}

private val random = SecureRandom()
private const val ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

/** A random code of [length] letters and digits (file codes, tokens, tickets). */
internal fun randomCode(length: Int): String =
    buildString { repeat(length) { append(ALPHANUM[random.nextInt(ALPHANUM.length)]) } }

/** The time [millis] as "yyyy-MM-dd HH:mm:ss" in UTC, the way the APIs write dates. */
internal fun formatDate(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

/** [value] (map, list, string, number, boolean or null) written as JSON. */
internal fun toJson(value: Any?): String = when (value) {
    null -> "null"
    is String -> buildString {
        append('"')
        for (c in value) when {
            c == '"' -> append("\\\"")
            c == '\\' -> append("\\\\")
            c == '\n' -> append("\\n")
            c < ' ' -> append(String.format("\\u%04x", c.code))
            else -> append(c)
        }
        append('"')
    }
    is Number, is Boolean -> value.toString()
    is Map<*, *> -> value.entries.joinToString(",", "{", "}") { toJson(it.key.toString()) + ":" + toJson(it.value) }
    is Iterable<*> -> value.joinToString(",", "[", "]") { toJson(it) }
    else -> toJson(value.toString())
}

internal fun jsonResponse(body: Any?, code: Int = 200): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(toJson(body))

/** The API envelope {"status", "msg", "result"} both API families answer with (HTTP 200 even for errors). */
internal fun envelope(status: Int, msg: String, result: Any? = null): MockResponse =
    jsonResponse(if (result == null) mapOf("status" to status, "msg" to msg) else mapOf("status" to status, "msg" to msg, "result" to result))

internal fun htmlResponse(html: String, code: Int = 200): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "text/html; charset=utf-8").setBody(html)

internal fun textResponse(text: String, code: Int = 200): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain; charset=utf-8").setBody(text)

internal fun notFound(what: String = "Not Found"): MockResponse =
    htmlResponse("<html><head><title>$what</title></head><body><h1>$what</h1></body></html>", 404)

internal fun escapeHtml(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")
