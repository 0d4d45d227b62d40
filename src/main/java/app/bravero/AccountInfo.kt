/*
 * Holds account fields from the remote API as display strings, not numbers.
 */
package app.bravero

data class AccountInfo(
    val email: String,
    val balance: String,
    val storageUsed: String,
    val storageLeft: String,
    val premiumExpire: String
)
