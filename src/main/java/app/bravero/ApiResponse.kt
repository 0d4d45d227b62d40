/*
 * Shared result of the request functions; callers cast data per request.
 */
package app.bravero

data class ApiResponse(
    val success: Boolean,
    val data: Any? = null,
    val message: String,
    val status: Int = 0
)
