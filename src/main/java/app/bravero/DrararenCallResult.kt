/*
 * Holds the outcome of one API call, made of a status code, an optional payload, a message and a
 * success flag, and compares as a value. Two results are equal only when all four fields match.
 */
package app.bravero

import format.ToStringHelper
import helpers.DataClassHelper

class DrararenCallResult(
    val status: Int,
    val data: Any?,
    val message: String,
    val success: Boolean
) {
    /**
     * Builds a failed result: data is null and success is false, so only message and status say
     * what went wrong.
     */
    constructor(message: String, status: Int) : this(status, null, message, false)
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DrararenCallResult) {
            return false
        }
        val that = other as DrararenCallResult
        if (success != that.success) {
            return false
        }
        if (data != that.data) {
            return false
        }
        if (message != that.message) {
            return false
        }
        return status == that.status
    }

    override fun hashCode(): Int {
        // Starts from the hash codes Java gives booleans, 1231 for true and 1237 for false, times
        // 31, before the data hash is added.
        val i = (if (success) 1231 else 1237) * 31
        return DataClassHelper.mixHash((i + (data?.hashCode() ?: 0)) * 31, 31, message) + status
    }

    override fun toString(): String {
        return ToStringHelper.closeWithInt(
            StringBuilder("ApiResponse(success=").append(
                success
            ).append(", data=").append(data).append(", message=").append(message).append(", status="),
            status,
            ")"
        )
    }
}
