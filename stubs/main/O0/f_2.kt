// Stands in for WorkManager internal Processor; only the members app code calls.
package O0

abstract class f_2 {
    /** Lock guarding the worker maps and the listener list. */
    abstract val k: Any

    /** Execution listeners. */
    abstract val j: ArrayList<c_2>

    /** The worker wrapper registered under a work spec id. */
    abstract fun d(workSpecId: String): r?

    /** Removes the worker wrapper registered under a work spec id. */
    abstract fun b(workSpecId: String): r?

    companion object {
        @JvmField
        val l: String = "Processor"
    }
}
