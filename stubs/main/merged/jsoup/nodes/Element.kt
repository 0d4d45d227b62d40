// Stands in for jsoup internal element traversal callbacks; only the members app code calls.
package merged.jsoup.nodes

import merged.jsoup.select.NodeFilter
import java.util.concurrent.atomic.AtomicBoolean

abstract class Element {
    companion object {
        @JvmStatic
        fun a(found: AtomicBoolean, node: Node, depth: Int): NodeFilter.FilterResult = throw RuntimeException("Stub!")

        @JvmStatic
        fun c(accum: StringBuilder, node: Node, depth: Int): Unit = throw RuntimeException("Stub!")
    }
}
