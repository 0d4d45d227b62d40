// Stands in for AndroidX recyclerview internal staggered-grid saved state; only the members app code calls.
package androidx.recyclerview.widget

class l0_2 {
    var d: Int = 0
    var e: Int = 0
    var f: Int = 0
    lateinit var g: IntArray
    var h: Int = 0
    lateinit var i: IntArray
    var j: List<*>? = null
    var k: Boolean = false
    var l: Boolean = false
    var m: Boolean = false
}
