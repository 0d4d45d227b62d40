// Stands in for datatransport internal priority mapping; only the members app code calls.
package util

abstract class PriorityCodes {
    companion object {
        @JvmStatic
        fun fromValue(value: Int): PriorityCodes = throw RuntimeException("Stub!")
    }
}
