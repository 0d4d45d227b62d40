// Stands in for jsoup internal node-visitor tail callback; only the members app code calls.
package org.jsoup.select

import merged.jsoup.nodes.Node
import merged.jsoup.select.NodeVisitor

object d_2 {
    @JvmStatic
    fun a(visitor: NodeVisitor, node: Node, depth: Int): Unit = throw RuntimeException("Stub!")
}
