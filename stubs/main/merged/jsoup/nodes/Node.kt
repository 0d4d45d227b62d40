// Stands in for jsoup internal node; only the members app code calls.
package merged.jsoup.nodes

abstract class Node
