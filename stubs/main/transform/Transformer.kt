// Stands in for datatransport internal payload transformer; only the members app code calls.
package transform

interface Transformer {
    fun apply(value: Any?): Any?
}
