// Stands in for AndroidX core internal ResourcesCompat.FontCallback; only the members app code calls.
package H

import android.graphics.Typeface

abstract class b_2 {
    /** Called when the font was retrieved. */
    abstract fun i(typeface: Typeface)
}
