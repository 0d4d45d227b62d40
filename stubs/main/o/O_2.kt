// Stands in for AndroidX appcompat internal saved state holding a flag; only the members app code calls.
package o

import android.os.Parcel

/**
 * The parcel is ignored here; the library class reads its state from it.
 */
class O_2(source: Parcel) {
    var d: Boolean = false
}
