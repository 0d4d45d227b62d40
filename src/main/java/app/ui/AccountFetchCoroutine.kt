/*
 * Loads account info for an API key through the client, switching to the IO dispatcher so a UI
 * coroutine can call it.
 */
package app.ui

import app.api.BraveroClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AccountFetchCoroutine(
    val repository: BraveroClient,
    val apiKey: String,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(p1: CoroutineScope): Any? =
        withContext(Dispatchers.IO) { repository.fetchAccountInfo(apiKey) }
}
