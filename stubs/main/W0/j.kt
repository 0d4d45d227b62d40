// Stands in for WorkManager internal WorkGenerationalId; only the members app code calls.
package W0

abstract class j {
    /** The work spec id. */
    abstract val a: String
}
