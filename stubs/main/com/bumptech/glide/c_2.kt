// Stands in for emoji2 internal DefaultEmojiCompatConfig factory (merged into a glide class); only the members app code calls.
package com.bumptech.glide

import android.content.Context

abstract class c_2 {
    /** The config's metadata loader. */
    abstract val b: Any

    companion object {
        /** The default font-request config, or null when no font provider is installed. */
        @JvmStatic
        fun h(context: Context): c_2? = throw RuntimeException("Stub!")
    }
}
