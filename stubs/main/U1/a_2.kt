// Stands in for datatransport internal scheduler critical section; only the members app code calls.
package U1

open class a_2(val scheduler: b_2, val transportContext: P1.j, val event: P1.i_2, val kind: Int)
