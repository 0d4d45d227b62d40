// Stands in for datatransport internal TransportContext; only the members app code calls.
package P1

abstract class j {
    /** The backend name. */
    abstract val a: String
}
