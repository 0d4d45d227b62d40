// Stands in for AndroidX internal saved state holding an optional int; only the members app code calls.
package k2

import android.os.Parcel

/**
 * The parcel is ignored here; the library class reads its state from it.
 */
class b_2(source: Parcel) {
    var d: Int? = null
}
