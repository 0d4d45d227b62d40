// Stands in for datatransport internal SQLite event store; only the members app code calls.
package persistence

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import functions.CursorHandler
import metrics.DropReason

abstract class EventStore {
    abstract val clock: Clock
    abstract val config: Config

    abstract fun getDatabase(): SQLiteDatabase

    abstract fun recordDropped(count: Int, reason: DropReason, transportName: String?)

    interface Clock {
        fun getTime(): Long
    }

    interface Config {
        val maxAgeMs: Long
    }

    companion object {
        @JvmStatic
        fun withCursor(cursor: Cursor, handler: CursorHandler): Any? = throw RuntimeException("Stub!")
    }
}
