// Stands in for datatransport internal client metrics; only the members app code calls.
package metrics

abstract class MetricsReport
