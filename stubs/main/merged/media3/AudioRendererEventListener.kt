// Stands in for media3 internal AudioRendererEventListener.EventDispatcher callback; only the members app code calls.
package merged.media3

interface AudioRendererEventListener {
    abstract class EventDispatcher {
        companion object {
            @JvmStatic
            fun l(dispatcher: EventDispatcher, decoderName: String): Unit = throw RuntimeException("Stub!")
        }
    }
}
