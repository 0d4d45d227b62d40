// Stands in for datatransport internal client-metrics builder; only the members app code calls.
package builders

class MetricsBuilder {
    var window: Any? = null
    var entries: MutableList<Any?>? = null
    var globalMetrics: Any? = null
    var namespace: String? = null
}
