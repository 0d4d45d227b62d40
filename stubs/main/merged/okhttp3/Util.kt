// Stands in for okhttp internal event-listener factory callback; only the members app code calls.
package merged.okhttp3

import okhttp3.Call
import okhttp3.EventListener

object Util {
    @JvmStatic
    fun a(listener: EventListener, call: Call): EventListener = throw RuntimeException("Stub!")
}
