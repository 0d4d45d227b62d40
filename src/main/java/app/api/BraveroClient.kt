package app.api

import app.bravero.ApiClient
import app.bravero.accountInfoRequest

/**
 * Account calls of the Bravero API, used to check a key in Settings.
 */
class BraveroClient {

    /**
     * Each BraveroClient builds its own ApiClient, and so its own OkHttp client.
     */
    private val apiClient = ApiClient()

    /**
     * Looks up the account the key belongs to; data is an app.bravero.AccountInfo on success,
     * otherwise error carries the message of the failed call.
     */
    suspend fun fetchAccountInfo(apiKey: String): ApiResult {
        // The request runs in the caller's coroutine context, not through ApiClient's members that
        // switch to the IO dispatcher.
        val response = accountInfoRequest(apiKey, apiClient)
        return if (response.success) {
            ApiResult(true, response.data, null)
        } else {
            ApiResult(false, null, response.message)
        }
    }
}
