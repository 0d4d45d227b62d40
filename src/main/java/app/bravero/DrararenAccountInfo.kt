package app.bravero

/**
 * Drararen account as the account check returns it: the account's API id, its e-mail and the
 * date it signed up, as the server writes it.
 */
data class DrararenAccountInfo(
    val apiId: String,
    val email: String,
    val signupAt: String
)
