// Stands in for datatransport internal SynchronizationGuard; only the members app code calls.
package W1

interface h_2 {
    /** Runs [work] inside the guard. */
    fun N(work: U1.a_2): Any?
}
