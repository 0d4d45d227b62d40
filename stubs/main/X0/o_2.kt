// Stands in for WorkManager internal SerialExecutorImpl; only the members app code calls.
package X0

abstract class o_2 {
    /** Schedules the next queued task. */
    abstract fun c()
}
