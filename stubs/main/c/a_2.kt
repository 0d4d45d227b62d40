// Stands in for AndroidX core internal result-receiver binder proxy; only the members app code calls.
package c

import android.os.IBinder

class a_2 : b_2 {
    var c: IBinder? = null
}
