// Stands in for material datepicker internal calendar constraints; only the members app code calls.
package com.google.android.material.datepicker

/**
 * No range check here; the library throws when openAt falls outside start..end.
 */
class b_2(val start: o_2?, val end: o_2?, val validator: d_2?, val openAt: o_2?, val firstDayOfWeek: Int)
