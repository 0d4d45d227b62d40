// Stands in for WorkManager internal SettableFuture; only the members app code calls.
package Y0

import java.util.concurrent.Future

abstract class j<V> : Future<V> {
    /** The future's current value or completion state. */
    abstract val d: Any?

    /** Sets the value; false when the future was already done. */
    abstract fun k(value: V?): Boolean

    /** Sets the value (used by ConstraintTrackingWorker); false when the future was already done. */
    abstract fun i(value: V?): Boolean
}
