// Stands in for datatransport internal TransportScheduleCallback; only the members app code calls.
package M1

interface g_2 {
    /** Called once scheduling ended, with the error or null. */
    fun a(error: Exception?)
}
