package app.api

/**
 * Outcome of a Bravero API call: on success [data] holds the value read from the answer, otherwise
 * [error] says what went wrong.
 */
data class ApiResult(
    val success: Boolean,
    val data: Any?,
    val error: String?
)
