package app.bravero

import android.util.Log
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Service to handle Drararen API interactions with host fallback
 */
class DrararenApiService {

    /**
     * The host list is fixed; currentHost is shared across all service instances and is read and
     * written under a lock on apiHosts.
     */
    companion object {
        // Available API hosts
        val apiHosts = listOf(
            "api.drararen.com",
            "api.drararen.to",
            "api.strcloud.link",
            "api.drararen.net",
            "api.drararen.xyz",
            "api.drararen.cc"
        )

        // The currently working host, initially set to the first one
        @Volatile
        var currentHost: String = apiHosts[0]
    }

    val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Helper method to perform API request with host fallback
     * Passes the response body and HTTP status code to the response handler
     */
    suspend fun requestWithFallback(
        urlBuilder: (String) -> HttpUrl,
        responseHandler: (String, Int) -> DrararenCallResult
    ): DrararenCallResult = withContext(Dispatchers.IO) {
        // Built under the lock so currentHost is read once and never appears twice in the order.
        val hostsToTry = mutableListOf<String>()

        // Add the currently working host first
        synchronized(apiHosts) {
            hostsToTry.add(currentHost)

            // Then add all other hosts as fallbacks
            val otherHosts = apiHosts.filter { host -> host != currentHost }
            hostsToTry.addAll(otherHosts)
        }

        // Try each host in sequence until one works
        var lastException: Throwable? = null

        // Any response, whatever its HTTP code, ends the loop; only thrown exceptions move on to
        // the next host.
        for (host in hostsToTry) {
            try {
                val url = urlBuilder(host)
                val request = Request.Builder()
                    .url(url)
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                    .get()
                    .build()

                val response = httpClient.newCall(request).execute()
                // A missing body is passed to the handler as an empty string rather than null.
                val responseBody = response.body?.string() ?: ""

                // If we got here, the request was successful, so update the working host
                if (currentHost != host) {
                    // The next call starts with the host that last answered, so a dead first host
                    // is not retried first each time.
                    synchronized(apiHosts) {
                        currentHost = host
                        Log.i("DrararenApiService", "Switched working Drararen API host to: $host")
                    }
                }

                // Parse the response
                return@withContext responseHandler(responseBody, response.code)
            } catch (e: IOException) {
                // IOException is caught before Exception so connection failures log as warnings
                // and other errors with a stack trace.
                lastException = e
                Log.w("DrararenApiService", "Connection failed to host: $host, error: ${e.message}")
                // Continue to the next host
            } catch (e: Exception) {
                lastException = e
                Log.e("DrararenApiService", "Error with host: $host, error: ${e.message}", e)
                // Continue to the next host
            }
        }

        // If we got here, all hosts failed
        return@withContext DrararenCallResult("Failed to connect to all API hosts. Last error: ${lastException?.message}", 0)
    }

    /**
     * Runs the first request, waits the number of seconds it returns,
     * then runs the follow-up request with the returned ticket
     */
    suspend fun fetchDownloadUrl(login: String, key: String, fileId: String): DrararenCallResult {
        // Step one must succeed with non-null data; otherwise its message and status are returned
        // as a failure.
        val ticketResult = requestWithFallback(
            ApiUrlBuilder(fileId, login, key, 2),
            ApiResponseParser(3)
        )

        if (!ticketResult.success || ticketResult.data == null) {
            return DrararenCallResult(ticketResult.message, ticketResult.status)
        }

        // Get the ticket and the wait time from the first response
        @Suppress("UNCHECKED_CAST")
        val ticketData = ticketResult.data as Pair<String, Int>
        val ticket = ticketData.first
        // Seconds to wait; 5 becomes delay(5000), while zero or negative skips the wait.
        val waitTime = ticketData.second

        // Wait for the specified time if needed
        if (waitTime > 0) {
            delay(waitTime * 1000L)
        }

        // The second request reuses the host fallback and takes the ticket returned by the first.
        return requestWithFallback(
            ApiFileUrlBuilder(fileId, ticket, 1),
            ApiResponseParser(4)
        )
    }

    /**
     * Lists folder [folderId] (the root folder when empty) of the account; the result holds the
     * folder's subfolders and files.
     */
    suspend fun listFolders(login: String, key: String, folderId: String): DrararenApiResponse<FolderListing> =
        listFolder(login, key, folderId)

    /**
     * Lists folder [folderId] (the root folder when empty) of the account; the result holds the
     * folder's files and subfolders.
     */
    suspend fun listFiles(login: String, key: String, folderId: String): DrararenApiResponse<FolderListing> =
        listFolder(login, key, folderId)

    private suspend fun listFolder(login: String, key: String, folderId: String): DrararenApiResponse<FolderListing> {
        val response = requestWithFallback(SourceRequest(login, key, folderId, 0), SourceOptions(1))
        return DrararenApiResponse(response.status, response.message, response.data as FolderListing?)
    }

    /**
     * Asks for a download ticket for [fileId]; the result holds the ticket and the seconds to wait
     * before the file link can be asked with it.
     */
    suspend fun getTicket(login: String, key: String, fileId: String): DrararenApiResponse<DownloadTicket> {
        val response = requestWithFallback(ApiUrlBuilder(fileId, login, key, 2), ApiResponseParser(3))
        @Suppress("UNCHECKED_CAST")
        val ticket = (response.data as Pair<String, Int>?)?.let { DownloadTicket(it.first, it.second) }
        return DrararenApiResponse(response.status, response.message, ticket)
    }

    /**
     * Renames file [fileId] of the account to [newName]; status 200 means it was renamed.
     */
    suspend fun renameFile(login: String, key: String, fileId: String, newName: String): DrararenApiResponse<Boolean> {
        val response = requestWithFallback(
            { host ->
                HttpUrl.Builder()
                    .scheme("https")
                    .host(host)
                    .addPathSegments("file/rename")
                    .addQueryParameter("login", login)
                    .addQueryParameter("key", key)
                    .addQueryParameter("file", fileId)
                    .addQueryParameter("name", newName)
                    .build()
            },
            { body, code -> parseApiEnvelope(body, code, resultRequired = false) { true } }
        )
        return DrararenApiResponse(response.status, response.message, if (response.success) true else null)
    }
}
