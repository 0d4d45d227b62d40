package app.bravero

data class AccountInfo(
    val email: String,
    val balance: String,
    val storage_used: String,
    val storage_left: String,
    val premium_expire: String
)
