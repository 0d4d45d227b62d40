// Stands in for datatransport internal DefaultScheduler; only the members app code calls.
package U1

import java.util.logging.Logger

abstract class b_2 {
    /** The backend registry. */
    abstract val c: Registry

    /** The synchronization guard. */
    abstract val e: Any

    interface Registry {
        /** The backend registered under a name, or null. */
        fun a(name: String): N1.d_2?
    }

    companion object {
        @JvmField
        val f: Logger = Logger.getLogger("TransportRuntime")
    }
}
