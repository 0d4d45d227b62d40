// Stands in for AndroidX profileinstaller internal delayed-write task; only the members app code calls.
package i

import android.content.Context

class l_2(context: Context, kind: Int) : Runnable {
    override fun run(): Unit = throw RuntimeException("Stub!")
}
