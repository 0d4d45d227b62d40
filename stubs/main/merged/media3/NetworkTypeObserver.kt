// Stands in for media3 internal NetworkTypeObserver listener callback; only the members app code calls.
package merged.media3

abstract class NetworkTypeObserver {
    interface Listener

    companion object {
        @JvmStatic
        fun a(observer: NetworkTypeObserver, listener: Listener): Unit = throw RuntimeException("Stub!")
    }
}
