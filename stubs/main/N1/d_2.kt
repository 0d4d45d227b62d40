// Stands in for datatransport internal TransportBackend; only the members app code calls.
package N1

interface d_2 {
    /** Adds the backend's metadata to an event. */
    fun a(event: P1.i_2): P1.i_2
}
