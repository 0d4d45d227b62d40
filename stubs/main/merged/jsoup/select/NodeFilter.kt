// Stands in for jsoup internal node filter; only the members app code calls.
package merged.jsoup.select

import merged.jsoup.nodes.Node

interface NodeFilter {
    fun head_2(node: Node, depth: Int): FilterResult
    fun tail_2(node: Node, depth: Int): FilterResult

    abstract class FilterResult
}
