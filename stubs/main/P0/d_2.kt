// Stands in for WorkManager internal GreedyScheduler; only the members app code calls.
package P0

abstract class d_2 {
    /** The work launcher. */
    abstract val f: Any
}
