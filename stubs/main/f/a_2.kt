// Stands in for AndroidX activity internal activity result; only the members app code calls.
package f

import android.os.Parcel

/**
 * The parcel is ignored here; the library reads the result from it.
 */
class a_2(source: Parcel)
