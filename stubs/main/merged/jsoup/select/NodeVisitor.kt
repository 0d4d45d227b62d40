// Stands in for jsoup internal node visitor; only the members app code calls.
package merged.jsoup.select

import merged.jsoup.nodes.Node

interface NodeVisitor {
    fun head(node: Node, depth: Int)
    fun tail(node: Node, depth: Int)
}
