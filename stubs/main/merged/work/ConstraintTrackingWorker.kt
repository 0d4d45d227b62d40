// Stands in for WorkManager internal ConstraintTrackingWorker fields; only the members app code calls.
package merged.work

abstract class ConstraintTrackingWorker {
    /** Lock guarding the flag and the future. */
    abstract val i: Any

    /** Whether the constraints turned unmet. */
    abstract val j: Boolean

    /** The outer future of the worker. */
    abstract val k: Y0.j<Any?>
}
