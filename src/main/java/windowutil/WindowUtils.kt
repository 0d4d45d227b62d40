package windowutil

import android.view.Window
import androidx.core.view.WindowCompat

/** Window helpers shared by the screens. */
object WindowUtils {

    /**
     * With [decorFitsSystemWindows] false the content is laid out behind the status and
     * navigation bars (edge to edge) and the screen applies the insets itself.
     */
    @JvmStatic
    fun setEdgeToEdge(window: Window, decorFitsSystemWindows: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows)
    }
}
