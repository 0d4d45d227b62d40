// Stands in for WorkManager internal ConstraintListener; only the members app code calls.
package T0

interface c_2 {
    /** Called with the tracker's new state. */
    fun a(state: Any?)
}
