/*
 * Fits several lifecycle reactions into one LifecycleEventObserver. Each constructor fixes valueId
 * and stores two untyped objects in wrapped and callbacks. onStateChanged then casts those objects
 * back according to valueId. Modes 0, 1 and 3 unregister themselves once their condition is met,
 * so each acts at most once, while modes 2 and 4 stay registered for every event. The general
 * constructor takes valueId directly, so its caller must pass objects whose types match the casts
 * of that mode.
 */
package app.lifecycle

import android.os.Handler
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.b_2
import androidx.lifecycle.d_2
import app.adapter.ContainerAdapter
import app.adapter.ContainerViewHolder
import compat.RenameFileJob
import launch.StartHook
import task.PendingTask

/**
 * Lifecycle observer whose behaviour is chosen by [valueId]:
 * 0 binds a holder once allowed, 1 removes a pending callback on destroy,
 * 2 forwards to a [DefaultLifecycleObserver], 3 runs a hook on start,
 * anything else dispatches to reflective callbacks.
 */
internal class LifecycleCallbackObserver : LifecycleEventObserver {

    val valueId: Int
    val wrapped: Any?
    val callbacks: Any?

    constructor(valueId: Int, wrapped: Any?, callbacks: Any?) : super() {
        this.valueId = valueId
        this.wrapped = wrapped
        this.callbacks = callbacks
    }

    constructor(
        defaultLifecycleObserver: DefaultLifecycleObserver,
        callbacks: LifecycleEventObserver?
    ) : super() {
        this.valueId = 2
        this.wrapped = defaultLifecycleObserver
        this.callbacks = callbacks
    }

    /**
     * Sets valueId 4, so events reach the else branch. callbacks is looked up by the target's
     * class, and when no entry exists, a(type, null) is called on the same object instead.
     */
    constructor(target: LifecycleObserver) : super() {
        this.valueId = 4
        this.wrapped = target
        val cache = d_2.c
        val type = target.javaClass
        val cached = cache.a[type] as b_2?
        this.callbacks = cached ?: cache.a(type, null)
    }

    /**
     * Here callbacks holds the adapter and wrapped holds the holder, the opposite of what the
     * names suggest.
     */
    constructor(
        adapter: ContainerAdapter,
        holder: ContainerViewHolder
    ) : super() {
        this.valueId = 0
        this.callbacks = adapter
        this.wrapped = holder
    }

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        when (valueId) {
            0 -> {
                val adapter = callbacks as ContainerAdapter
                // While the controller is blocked, the observer stays registered and checks again
                // on the next event. Once it is not blocked, the observer removes itself before
                // binding, so the holder is bound at most once, and only if its item view is
                // attached.
                if (!adapter.controller.isBlocked()) {
                    source.lifecycle.removeObserver(this)
                    val holder = wrapped as ContainerViewHolder
                    val itemView = holder.itemView as FrameLayout
                    if (RenameFileJob.isAttached(itemView)) {
                        adapter.bindHolder(holder)
                    }
                }
            }
            1 -> {
                // Events before ON_DESTROY are ignored. On destroy, the pending task is taken off
                // the Handler's queue and the observer unregisters.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    (wrapped as Handler).removeCallbacks(callbacks as PendingTask)
                    source.lifecycle.removeObserver(this)
                }
            }
            2 -> {
                val observer = wrapped as DefaultLifecycleObserver
                when (event) {
                    Lifecycle.Event.ON_CREATE -> observer.onCreate(source)
                    Lifecycle.Event.ON_START -> observer.onStart(source)
                    Lifecycle.Event.ON_RESUME -> observer.onResume(source)
                    Lifecycle.Event.ON_PAUSE -> observer.onPause(source)
                    Lifecycle.Event.ON_STOP -> observer.onStop(source)
                    Lifecycle.Event.ON_DESTROY -> observer.onDestroy(source)
                    // ON_ANY is only a key for matching all events and is never dispatched itself,
                    // so receiving it throws.
                    Lifecycle.Event.ON_ANY ->
                        throw IllegalArgumentException("ON_ANY must not been send by anybody")
                }
                (callbacks as LifecycleEventObserver?)?.onStateChanged(source, event)
            }
            3 -> {
                // The Lifecycle is kept in wrapped so the observer can unregister from it before
                // calling the hook, which makes the hook run only on the first ON_START.
                if (event == Lifecycle.Event.ON_START) {
                    (wrapped as Lifecycle).removeObserver(this)
                    (callbacks as StartHook).onStarted()
                }
            }
            else -> {
                val handlers = (callbacks as b_2).a
                val target = wrapped as LifecycleObserver
                // The list stored under the actual event is passed first, then the list stored
                // under ON_ANY, each with the same source, event and target.
                b_2.a(handlers[event] as List<*>?, source, event, target)
                b_2.a(handlers[Lifecycle.Event.ON_ANY] as List<*>?, source, event, target)
            }
        }
    }
}
