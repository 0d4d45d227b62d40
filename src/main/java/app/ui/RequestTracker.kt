package app.ui

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Remembers values of a screen's requests under a key (for instance the link last asked for), so
 * they can be saved while a request runs and loaded back later. Access is serialised with a mutex,
 * so a call suspends while another coroutine is saving or loading.
 */
class RequestTracker {
    private val mutex = Mutex()
    /**
     * A plain HashMap, guarded only by the mutex; touch it only inside withLock.
     */
    private val entries = HashMap<String, String>()

    /** Stores [value] under [key] (a null key is the empty key); a null value forgets the key. Returns the value stored before. */
    suspend fun save(key: String?, value: String?): String? = mutex.withLock {
        // Null and "" are the same key and share one entry.
        val k = key ?: ""
        // Both remove and put return the previous value, which becomes the result.
        if (value == null) entries.remove(k) else entries.put(k, value)
    }

    /** The value stored under [key] (a null key is the empty key), or [defaultValue] when there is none. */
    suspend fun load(key: String?, defaultValue: String?): String? = mutex.withLock {
        entries[key ?: ""] ?: defaultValue
    }
}
