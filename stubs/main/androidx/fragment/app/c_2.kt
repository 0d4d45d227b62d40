// Stands in for AndroidX fragment internal back-stack state; only the members app code calls.
package androidx.fragment.app

import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelCreator

/**
 * The parcel is ignored here; the library class reads its state from it.
 */
class c_2(source: Parcel) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<c_2> = ParcelCreator(7) as Parcelable.Creator<c_2>
    }
}
