// Stands in for emoji2 internal background EmojiCompat loader; only the members app code calls.
package P1

import android.content.Context

abstract class k_2 {
    /** The context the default config is created from. */
    abstract val e: Context
}
