// Stands in for WorkManager internal WorkSpec helpers; only the members app code calls.
package a

object a_2 {
    /** The generational id of a work spec. */
    @JvmStatic
    fun o(workSpec: Any): W0.j = throw RuntimeException("Stub!")
}
