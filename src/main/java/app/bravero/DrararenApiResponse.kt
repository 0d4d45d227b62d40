package app.bravero

/**
 * Answer of a typed Drararen API call: the API status (200 when the call succeeded, otherwise the
 * API's or the HTTP error status, 0 when no host answered), its message, and the result read from
 * it, null when the call failed.
 */
class DrararenApiResponse<T>(
    val status: Int,
    val message: String,
    val result: T?
)
