// Stands in for datatransport internal CCT log response parser; only the members app code calls.
package parsing

import java.io.Reader

abstract class LogResponseParser {
    interface Response {
        val nextRequestMillis: Long
    }

    companion object {
        @JvmStatic
        fun parse(reader: Reader): Response = throw RuntimeException("Stub!")
    }
}
