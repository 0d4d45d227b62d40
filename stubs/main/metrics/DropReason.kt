// Stands in for datatransport internal dropped-event reason; only the members app code calls.
package metrics

enum class DropReason {
    MESSAGE_TOO_OLD
}
