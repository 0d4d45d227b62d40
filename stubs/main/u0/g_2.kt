// Stands in for AndroidX profileinstaller internal handler helper; only the members app code calls.
package u0

import android.os.Handler
import android.os.Looper

object g_2 {
    /** An asynchronous handler on the given looper. */
    @JvmStatic
    fun a(looper: Looper): Handler = throw RuntimeException("Stub!")
}
