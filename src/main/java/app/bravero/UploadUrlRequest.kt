/*
 * Asks the remote API to fetch a file from the given URL into the account and returns the new
 * file's id as data.
 */
package app.bravero

import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONObject

suspend fun uploadUrlRequest(apiKey: String, url: String, client: ApiClient): ApiResponse {
    return try {
        val fullUrl = "https://doodapi.co/api/upload/url?key=$apiKey&url=${URLEncoder.encode(url, "UTF-8")}"
        val request = Request.Builder()
            .url(fullUrl)
            .get()
            .build()

        val response = client.httpClient.newCall(request).execute()
        val responseBody = response.body?.string()

        if (!response.isSuccessful || responseBody.isNullOrEmpty()) {
            // Unlike the other requests, an HTTP failure reports status 0 here, not the HTTP code.
            return ApiResponse(false, null, "Request failed: ${response.code}", 0)
        }

        val json = JSONObject(responseBody)
        val status = json.optInt("status", 0)
        val msg = json.optString("msg", "")

        if (status == 200 && msg == "OK") {
            val result = json.optJSONObject("result")
            // A missing result object or id yields an empty string, so a successful response can
            // still carry an empty id.
            val fileId = result?.optString("id", "") ?: ""
            ApiResponse(true, fileId, msg, status)
        } else {
            ApiResponse(false, null, msg, status)
        }
    } catch (e: Exception) {
        ApiResponse(false, null, "Error: ${e.message}", 0)
    }
}
