// Stands in for datatransport internal synchronization critical section; only the members app code calls.
package synchronization

interface CriticalWork {
    fun execute(): Any?
}
