// Stands in for AndroidX core internal view attachment check; only the members app code calls.
package compat

import android.view.View

object RenameFileJob {
    @JvmStatic
    fun isAttached(view: View): Boolean = throw RuntimeException("Stub!")
}
