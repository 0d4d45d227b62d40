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
{
    /**
     * Config used until the backend settings arrive: no URLs, no listed apps, and the same ad
     * frequency of 3 the settings loader falls back to.
     */
    constructor() : this(null, null, 3, emptyList())
}
