// Stands in for material datepicker internal month; only the members app code calls.
package com.google.android.material.datepicker

import android.os.Parcel
import android.os.Parcelable

/**
 * No CREATOR here, unlike the library, so it cannot be unparceled.
 */
class o_2 private constructor(val year: Int, val month: Int) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(year)
        dest.writeInt(month)
    }

    companion object {
        @JvmStatic
        fun a(year: Int, month: Int): o_2 = o_2(year, month)
    }
}
