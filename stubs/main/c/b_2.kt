// Stands in for AndroidX core internal result-receiver binder interface; only the members app code calls.
package c

interface b_2 {
    companion object {
        const val b = "android.support.v4.os.IResultReceiver"
    }
}
