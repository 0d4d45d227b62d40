// Stands in for AndroidX recyclerview internal staggered-grid full-span item; only the members app code calls.
package androidx.recyclerview.widget

class k0_2 {
    var d: Int = 0
    var e: Int = 0
    lateinit var f: IntArray
    var g: Boolean = false
}
