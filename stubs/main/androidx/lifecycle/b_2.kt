// Stands in for AndroidX lifecycle internal reflective callback info; only the members app code calls.
package androidx.lifecycle

abstract class b_2 {
    abstract val a: Map<Lifecycle.Event, List<*>>

    companion object {
        @JvmStatic
        fun a(handlers: List<*>?, source: LifecycleOwner, event: Lifecycle.Event, target: Any): Unit = throw RuntimeException("Stub!")
    }
}
