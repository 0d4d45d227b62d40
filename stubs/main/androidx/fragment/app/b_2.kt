// Stands in for AndroidX fragment internal back-stack record state; only the members app code calls.
package androidx.fragment.app

import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelCreator

/**
 * The parcel is ignored here; the library class reads its state from it.
 */
class b_2(source: Parcel) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<b_2> = ParcelCreator(6) as Parcelable.Creator<b_2>
    }
}
