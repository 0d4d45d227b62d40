// Stands in for jsoup internal node-filter tail callback; only the members app code calls.
package org.jsoup.select

import merged.jsoup.nodes.Node
import merged.jsoup.select.NodeFilter

object c_2 {
    @JvmStatic
    fun a(filter: NodeFilter, node: Node, depth: Int): NodeFilter.FilterResult = throw RuntimeException("Stub!")
}
