// Stands in for WorkManager internal ExecutionListener; only the members app code calls.
package O0

interface c_2 {
    fun c(id: W0.j, needsReschedule: Boolean)
}
