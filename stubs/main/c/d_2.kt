// Stands in for AndroidX core internal result receiver; only the members app code calls.
package c

class d_2 {
    var d: b_2? = null
}
