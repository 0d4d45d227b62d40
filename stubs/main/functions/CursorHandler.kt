// Stands in for datatransport internal event-store cursor callback; only the members app code calls.
package functions

import builders.MetricsBuilder
import persistence.EventStore

class CursorHandler(store: EventStore, map: Map<Any?, Any?>, builder: MetricsBuilder, kind: Int)
