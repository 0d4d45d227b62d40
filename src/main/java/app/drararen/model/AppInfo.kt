/*
 * Describes one listed app: name, package, link and an optional icon.
 */
package app.drararen.model

data class AppInfo(
    val name: String,
    val packageName: String,
    val url: String,
    val icon: String?
)
