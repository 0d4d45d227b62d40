// Stands in for AndroidX fragment internal launched-fragment info; only the members app code calls.
package androidx.fragment.app

import android.os.Parcelable
import parcel.ParcelCreator

class Z_2 {
    var d: String? = null
    var e: Int = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<Z_2> = ParcelCreator(8) as Parcelable.Creator<Z_2>
    }
}
