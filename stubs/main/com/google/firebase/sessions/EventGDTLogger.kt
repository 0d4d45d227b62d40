// Stands in for firebase-sessions internal event logger; only the members app code calls.
package com.google.firebase.sessions

abstract class EventGDTLogger {
    companion object {
        @JvmStatic
        fun a(logger: EventGDTLogger, event: SessionEvent): ByteArray = throw RuntimeException("Stub!")
    }
}
