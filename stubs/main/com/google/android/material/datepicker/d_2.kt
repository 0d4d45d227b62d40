// Stands in for material datepicker internal point-forward date validator; only the members app code calls.
package com.google.android.material.datepicker

import android.os.Parcel
import android.os.Parcelable

/**
 * No CREATOR here, unlike the library, so it cannot be unparceled.
 */
class d_2(val point: Long) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(point)
    }
}
