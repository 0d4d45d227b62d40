// Stands in for AndroidX fragment internal fragment state; only the members app code calls.
package androidx.fragment.app

import android.os.Parcel

/**
 * The parcel is ignored here; the library class reads its state from it.
 */
class h0_2(source: Parcel)
