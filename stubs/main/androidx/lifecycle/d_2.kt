// Stands in for AndroidX lifecycle internal reflective callback cache; only the members app code calls.
package androidx.lifecycle

import java.lang.reflect.Method

abstract class d_2 {
    abstract val a: Map<Class<*>, b_2>

    abstract fun a(type: Class<*>, declaredMethods: Array<Method>?): b_2

    companion object {
        /**
         * Reading this before assignment throws; the library builds its cache instance eagerly.
         */
        lateinit var c: d_2
    }
}
