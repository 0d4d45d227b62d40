// Stands in for material internal badge state; only the members app code calls.
package d2

import java.util.Locale

class b_2(type: Int) {
    var d: Int = 0
    var e: Int? = null
    var f: Int? = null
    var g: Int? = null
    var h: Int? = null
    var i: Int? = null
    var j: Int? = null
    var k: Int? = null
    var l: Int = 0
    var m: String? = null
    var n: Int = 0
    var o: Int = 0
    var p: Int = 0
    var q: Locale? = null
    var r: String? = null
    var s: String? = null
    var t: Int = 0
    var v: Int? = null
    var w: Boolean? = null
    var x: Int? = null
    var y: Int? = null
    var z: Int? = null
    var A: Int? = null
    var B: Int? = null
    var C: Int? = null
    var D: Int? = null
    @JvmField var E: Int? = null
    @JvmField var F: Int? = null
    var G: Boolean? = null
}
