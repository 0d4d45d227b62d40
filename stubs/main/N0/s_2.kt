// Stands in for WorkManager internal Logger; only the members app code calls.
package N0

abstract class s_2 {
    /** Logs a debug message. */
    abstract fun a(tag: String, message: String)

    /**
     * d() always throws in this stub, unlike WorkManager's logger, which returns one.
     */
    companion object {
        /** The logger in use. */
        @JvmStatic
        fun d(): s_2 = throw RuntimeException("Stub!")
    }
}
