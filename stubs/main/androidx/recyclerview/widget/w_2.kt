// Stands in for AndroidX recyclerview internal linear layout saved state; only the members app code calls.
package androidx.recyclerview.widget

class w_2 {
    var d: Int = 0
    var e: Int = 0
    var f: Boolean = false
}
