/*
 * Searches the account's videos by term and returns the matches inside an ApiResponse as a list of
 * BraveroFile sorted by title. The term is URL-encoded as UTF-8, so spaces and symbols reach the
 * API intact. Errors of any kind become an unsuccessful ApiResponse.
 */
package app.bravero

import app.drararen.model.BraveroFile
import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONObject

suspend fun searchVideosRequest(apiKey: String, searchTerm: String, client: ApiClient): ApiResponse {
    return try {
        val fullUrl = "https://doodapi.co/api/search/videos?key=$apiKey&search_term=${URLEncoder.encode(searchTerm, "UTF-8")}"
        val request = Request.Builder()
            .url(fullUrl)
            .get()
            .build()

        val response = client.httpClient.newCall(request).execute()
        val responseBody = response.body?.string()

        if (!response.isSuccessful || responseBody.isNullOrEmpty()) {
            return ApiResponse(false, null, "Failed to search files: ${response.code}", response.code)
        }

        val json = JSONObject(responseBody)
        val status = json.optInt("status", 0)
        val msg = json.optString("msg", "")

        if (status == 200 && msg == "OK") {
            // Here result is itself the array of files, not an object wrapping it as in the file
            // list; a missing or non-array result throws and is caught below.
            val filesArray = json.getJSONArray("result")
            val files = mutableListOf<BraveroFile>()

            for (i in 0 until filesArray.length()) {
                val fileObj = filesArray.getJSONObject(i)
                files.add(
                    BraveroFile(
                        fileCode = fileObj.optString("file_code", ""),
                        title = fileObj.optString("title", ""),
                        singleImg = fileObj.optString("single_img", ""),
                        splashImg = fileObj.optString("splash_img", null),
                        length = fileObj.optString("length", "0"),
                        views = fileObj.optString("views", "0"),
                        uploaded = fileObj.optString("uploaded", ""),
                        canPlay = fileObj.optInt("canplay", 0),
                        public = fileObj.optString("public", "0"),
                        fldId = fileObj.optString("fld_id", "0"),
                        downloadUrl = fileObj.optString("download_url", null)
                    )
                )
            }

            // Sorts in place by title in String's natural order, which is case-sensitive, so
            // uppercase titles come before lowercase ones.
            files.sortBy { it.title }

            // Here data is a plain List of BraveroFile rather than a page object, so callers must
            // cast it accordingly.
            ApiResponse(true, files, msg, status)
        } else {
            ApiResponse(false, null, msg, status)
        }
    } catch (e: Exception) {
        ApiResponse(false, null, "Error searching files: ${e.message}", 0)
    }
}
