// Stands in for datatransport internal transport context; only the members app code calls.
package transport

import util.PriorityCodes

abstract class TransportInfo {
    interface Builder {
        var priority: PriorityCodes?
        var extras: ByteArray?

        fun setBackendName(name: String?): Builder
        fun build(): TransportInfo
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = throw RuntimeException("Stub!")
    }
}
