/*
 * Fetches the account's details with the given key and maps them into an AccountInfo inside an
 * ApiResponse. Every outcome, including thrown exceptions, comes back as an ApiResponse, so
 * callers branch on success and read data only when it is true.
 */
package app.bravero

import okhttp3.Request
import org.json.JSONObject

suspend fun accountInfoRequest(apiKey: String, client: ApiClient): ApiResponse {
    return try {
        val fullUrl = "https://doodapi.co/api/account/info?key=$apiKey"
        val request = Request.Builder()
            .url(fullUrl)
            .get()
            .build()

        val response = client.httpClient.newCall(request).execute()
        val responseBody = response.body?.string()

        // A non-2xx code or an empty body stops here, with the HTTP code reported as status.
        if (!response.isSuccessful || responseBody.isNullOrEmpty()) {
            return ApiResponse(false, null, "HTTP error: ${response.code}", response.code)
        }

        val json = JSONObject(responseBody)
        val status = json.optInt("status", 0)
        val msg = json.optString("msg", "")

        // Success needs both status 200 and the exact text OK; either one alone falls to the
        // failure branch.
        if (status == 200 && msg == "OK") {
            val result = json.optJSONObject("result")
            if (result != null) {
                // Each missing field gets a placeholder default, so a sparse result object still
                // yields a complete AccountInfo.
                val accountInfo = AccountInfo(
                    email = result.optString("email", ""),
                    balance = result.optString("balance", "0.00"),
                    storageUsed = result.optString("storage_used", "0"),
                    storageLeft = result.optString("storage_left", "unlimited"),
                    // Prefer the misspelled key, falling back to the correct spelling
                    premiumExpire = result.optString("premim_expire", result.optString("premium_expire", "never"))
                )
                ApiResponse(true, accountInfo, msg, status)
            } else {
                ApiResponse(false, null, msg.ifEmpty { "Invalid response" }, status)
            }
        } else {
            ApiResponse(false, null, msg.ifEmpty { "Invalid response" }, status)
        }
    } catch (e: Exception) {
        // Any exception, including malformed JSON rejected by the JSONObject constructor, yields
        // status 0.
        ApiResponse(false, null, "Error: ${e.message}", 0)
    }
}
