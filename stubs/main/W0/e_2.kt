// Stands in for WorkManager internal WorkLauncher; only the members app code calls.
package W0

interface e_2 {
    /** Stops the work of a start token for the given stop reason. */
    fun l(token: O0.k_2, reason: Int)
}
