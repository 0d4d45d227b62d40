package app.drararen.model

/**
 * Settings holder; both URLs are nullable, apps list may be empty.
 */
data class AppSettings(
    val developerUrl: String?,
    val websiteUrl: String?,
    val adFrequency: Int,
    val apps: List<AppInfo>
)
