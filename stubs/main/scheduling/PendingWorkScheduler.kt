// Stands in for datatransport internal pending-work scheduler; only the members app code calls.
package scheduling

import transport.TransportInfo

interface PendingWorkScheduler {
    val store: Any?
    val scheduler: WorkScheduler

    interface WorkScheduler {
        fun schedule(context: TransportInfo, attemptNumber: Int, force: Boolean)
    }
}
