// Stands in for androidx internal saved state holding a scroll position; only the members app code calls.
package V

import android.os.Parcel

/**
 * The parcel is ignored here; the library class reads its state from it.
 */
class l_2(source: Parcel) {
    var d: Int = 0
}
