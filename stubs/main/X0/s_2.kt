// Stands in for WorkManager internal WorkForegroundRunnable; only the members app code calls.
package X0

abstract class s_2 {
    /** The runnable's future. */
    abstract val d: Y0.j<Any?>

    /** The worker whose foreground info is computed. */
    abstract val g: Worker

    interface Worker {
        /** Computes the value the future is completed with. */
        fun a(): Any?
    }
}
