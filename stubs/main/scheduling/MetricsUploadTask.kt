// Stands in for datatransport internal metrics upload task; only the members app code calls.
package scheduling

interface MetricsUploadTask {
    val metricsStore: Any?
}
