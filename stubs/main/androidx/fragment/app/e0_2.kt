// Stands in for AndroidX fragment internal fragment-manager state; only the members app code calls.
package androidx.fragment.app

import java.util.ArrayList

class e0_2 {
    var d: ArrayList<String>? = null
    var e: ArrayList<String>? = null
    var f: Array<b_2>? = null
    var g: Int = 0
    var h: String? = null
    var i: ArrayList<String>? = null
    var j: ArrayList<c_2>? = null
    var k: ArrayList<Z_2>? = null
}
