// Stands in for emoji2 internal MetadataRepoLoader; only the members app code calls.
package e0

interface g_2 {
    /** Starts loading the metadata and reports to [callback]. */
    fun a(callback: j)
}
