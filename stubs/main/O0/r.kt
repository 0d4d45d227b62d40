// Stands in for WorkManager internal WorkerWrapper; only the members app code calls.
package O0

abstract class r {
    /** The work spec this wrapper runs. */
    abstract val f: Any

    /** The wrapper's result future. */
    abstract val s: Y0.j<*>
}
