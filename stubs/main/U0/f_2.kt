// Stands in for WorkManager internal ConstraintTracker; only the members app code calls.
package U0

abstract class f_2 {
    /** The tracker's current state. */
    abstract val e: Any?
}
