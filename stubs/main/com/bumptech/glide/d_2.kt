// Stands in for datatransport internal logging helper and an initialization callback (merged into a glide class); only the members app code calls.
package com.bumptech.glide

abstract class d_2 {
    abstract fun w(e: Throwable)

    companion object {
        @JvmStatic
        fun u(tag: String): String = throw RuntimeException("Stub!")

        @JvmStatic
        fun l(tag: String, message: String, e: Throwable): Unit = throw RuntimeException("Stub!")

        @JvmStatic
        fun h(tag: String, message: String, arg: Any?): Unit = throw RuntimeException("Stub!")
    }
}
